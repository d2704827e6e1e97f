/*
 * Fills a selection dialog's entry grid with eight fixed rows when its new data is created, and
 * hands the chosen row back to whoever opened it. Each row is a map of four string fields (name,
 * type, describe, sign), where sign holds the id of the form that row stands for. registerListener
 * subscribes this plugin to hyperlink clicks on the grid. A click sends the first selected row's
 * sign to the parent view and then closes the dialog, so the opener's close callback receives that
 * sign.
 */
package kd.mmc.mrp.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;

public class HomeBaseConfigurePlugin extends AbstractFormPlugin implements HyperLinkClickListener {
    /**
     * Key of the entry grid control and of its entry data; afterCreateNewData, registerListener
     * and hyperLinkClick all address the grid through it.
     */
    private static final String ENTRYENTITY = "entryentity";
    /**
     * Entry field that holds a row's target form id, and the only value returned to the parent.
     */
    private static final String SIGN = "sign";

    @Override
    public void afterCreateNewData(EventObject e) {
        // The list order decides the row order: list element i lands in grid row i.
        List<Map<String, String>> maps = creatMapValue();
        // Creates one row per map in a single batch; the returned indices are only used as a loop
        // bound.
        int[] rows = this.getModel().batchCreateNewEntryRow(ENTRYENTITY, maps.size());
        for (int i = 0; i < rows.length; i++) {
            Map<String, String> entryValue = maps.get(i);
            for (Map.Entry<String, String> mapEntry : entryValue.entrySet()) {
                // Each map key is written as a field name on row i, so every key here must exist
                // as a field on the entry.
                this.getModel().setValue(mapEntry.getKey(), mapEntry.getValue(), i);
            }
        }
    }

    /**
     * Builds the eight row maps from scratch on every call. Labels go through
     * ResManager.loadKDString with a resource key, so the Chinese text given here is the default
     * for that key. The type labels reuse three keys (HomeBaseConfigurePlugin_1, _8 and _15),
     * which place the rows in three groups of three, three and two.
     */
    private List<Map<String, String>> creatMapValue() {
        Map<String, String> calendar = new HashMap<>(8);
        calendar.put("name", ResManager.loadKDString("计划日历", "HomeBaseConfigurePlugin_0", "mmc-mrp-formplugin", new Object[0]));
        calendar.put("type", ResManager.loadKDString("基础设置", "HomeBaseConfigurePlugin_1", "mmc-mrp-formplugin", new Object[0]));
        calendar.put("describe", ResManager.loadKDString("维护计划日历，用于物料需求计划中日期的计算", "HomeBaseConfigurePlugin_2", "mmc-mrp-formplugin", new Object[0]));
        // The sign value is the id of the form opened after selection. For example,
        // "mrp_exceptionshow" is opened by HomePageGuidePlugin as a form page, while the other
        // signs here are opened as lists.
        calendar.put(SIGN, "mrp_plancalendar");
        Map<String, String> demandGroup = new HashMap<>(8);
        demandGroup.put("name", ResManager.loadKDString("计划业务组", "HomeBaseConfigurePlugin_3", "mmc-mrp-formplugin", new Object[0]));
        demandGroup.put("type", ResManager.loadKDString("基础设置", "HomeBaseConfigurePlugin_1", "mmc-mrp-formplugin", new Object[0]));
        demandGroup.put("describe", ResManager.loadKDString("设置计划业务组的编码、名称、业务组类型、控制策略及计划员等信息", "HomeBaseConfigurePlugin_4", "mmc-mrp-formplugin", new Object[0]));
        demandGroup.put(SIGN, "mpdm_demandgroup");
        Map<String, String> exception = new HashMap<>(8);
        exception.put("name", ResManager.loadKDString("例外信息定义", "HomeBaseConfigurePlugin_5", "mmc-mrp-formplugin", new Object[0]));
        exception.put("type", ResManager.loadKDString("基础设置", "HomeBaseConfigurePlugin_1", "mmc-mrp-formplugin", new Object[0]));
        exception.put("describe", ResManager.loadKDString("对MRP运算过程中的异常信息进行归类", "HomeBaseConfigurePlugin_6", "mmc-mrp-formplugin", new Object[0]));
        exception.put(SIGN, "mrp_exceptionshow");
        Map<String, String> mergeDimension = new HashMap<>(8);
        mergeDimension.put("name", ResManager.loadKDString("合并维度", "HomeBaseConfigurePlugin_7", "mmc-mrp-formplugin", new Object[0]));
        mergeDimension.put("type", ResManager.loadKDString("合并设置", "HomeBaseConfigurePlugin_8", "mmc-mrp-formplugin", new Object[0]));
        mergeDimension.put("describe", ResManager.loadKDString("设置MRP运算中需求合并的维度，支持自定义维度", "HomeBaseConfigurePlugin_9", "mmc-mrp-formplugin", new Object[0]));
        mergeDimension.put(SIGN, "mpdm_mergedimension");
        Map<String, String> mergeCycle = new HashMap<>(8);
        mergeCycle.put("name", ResManager.loadKDString("合并周期", "HomeBaseConfigurePlugin_10", "mmc-mrp-formplugin", new Object[0]));
        mergeCycle.put("type", ResManager.loadKDString("合并设置", "HomeBaseConfigurePlugin_8", "mmc-mrp-formplugin", new Object[0]));
        mergeCycle.put("describe", ResManager.loadKDString("设置MRP运算中需求合并的周期，支持按自定义周期", "HomeBaseConfigurePlugin_11", "mmc-mrp-formplugin", new Object[0]));
        mergeCycle.put(SIGN, "mpdm_mergecycle");
        Map<String, String> mergeRule = new HashMap<>(8);
        mergeRule.put("name", ResManager.loadKDString("合并规则", "HomeBaseConfigurePlugin_12", "mmc-mrp-formplugin", new Object[0]));
        mergeRule.put("type", ResManager.loadKDString("合并设置", "HomeBaseConfigurePlugin_8", "mmc-mrp-formplugin", new Object[0]));
        mergeRule.put("describe", ResManager.loadKDString("将合并维度、合并周期组成合并规则，用于物料需求计划的需求合并", "HomeBaseConfigurePlugin_13", "mmc-mrp-formplugin", new Object[0]));
        mergeRule.put(SIGN, "mpdm_mergerule");
        Map<String, String> materialPlan = new HashMap<>(8);
        materialPlan.put("name", ResManager.loadKDString("物料计划信息", "HomeBaseConfigurePlugin_14", "mmc-mrp-formplugin", new Object[0]));
        materialPlan.put("type", ResManager.loadKDString("物料设置", "HomeBaseConfigurePlugin_15", "mmc-mrp-formplugin", new Object[0]));
        materialPlan.put("describe", ResManager.loadKDString("维护和处理物料基于计划业务的相关信息", "HomeBaseConfigurePlugin_16", "mmc-mrp-formplugin", new Object[0]));
        materialPlan.put(SIGN, "mpdm_materialplan");
        Map<String, String> wasteRatio = new HashMap<>(8);
        wasteRatio.put("name", ResManager.loadKDString("三品转化率设置", "HomeBaseConfigurePlugin_17", "mmc-mrp-formplugin", new Object[0]));
        wasteRatio.put("type", ResManager.loadKDString("物料设置", "HomeBaseConfigurePlugin_15", "mmc-mrp-formplugin", new Object[0]));
        wasteRatio.put("describe", ResManager.loadKDString(
            "定义不良产品、故障产品、待处理产品等产品库存参与MRP计算时的转换时间和转换率，以支持三品库存在MRP运算中供应时间和供应数量", "HomeBaseConfigurePlugin_18",
            "mmc-mrp-formplugin", new Object[0]));
        wasteRatio.put(SIGN, "mrp_wasteratio");
        // Only eight maps are added, so the initial capacity of 16 never has to grow.
        List<Map<String, String>> list = new ArrayList<>(16);
        list.add(calendar);
        list.add(demandGroup);
        list.add(exception);
        list.add(mergeDimension);
        list.add(mergeCycle);
        list.add(mergeRule);
        list.add(materialPlan);
        list.add(wasteRatio);
        return list;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The grid must exist under ENTRYENTITY; without this listener hyperLinkClick is never
        // called.
        EntryGrid entryGrid = this.getControl(ENTRYENTITY);
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent e) {
        EntryGrid control = this.getControl(ENTRYENTITY);
        // The row is taken from the grid's selection rather than from the event, using the first
        // selected index.
        int[] selectRows = control.getSelectRows();
        DynamicObject entryRowEntity = this.getModel().getEntryRowEntity(ENTRYENTITY, selectRows[0]);
        String name = entryRowEntity.getString(SIGN);
        // Data is returned before the view closes, so the parent's close callback (action id
        // "home" in HomePageGuidePlugin) receives this sign.
        this.getView().returnDataToParent(name);
        this.getView().close();
    }
}
