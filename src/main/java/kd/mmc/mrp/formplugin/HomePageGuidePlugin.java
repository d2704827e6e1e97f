/*
 * Drives an MRP home-page navigation panel built on a custom front-end control. When new data is
 * created, the control gets an init payload that says whether the UI language is English. The
 * control then raises "toPage" events whose argument is a number from "1" to "13", and customEvent
 * maps each number to a form page, a list page or a filtered resource-register list. The
 * base-configuration dialog is the only page opened modally with a close callback, and
 * closedCallBack opens whichever form id that dialog returns. openBillPage reuses a tab that is
 * already open under the same parent instead of opening a second one.
 */
package kd.mmc.mrp.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * 主页导航
 *
 */
public class HomePageGuidePlugin extends AbstractFormPlugin {
    /**
     * Event name the custom control raises for navigation; customEvent ignores any other event
     * name.
     */
    private final static String TOPAGE = "toPage";

    @Override
    public void afterCreateNewData(EventObject e) {
        // If the form has no control with this key, no init payload is sent and the panel gets no
        // data.
        CustomControl control = this.getView().getControl("customcontrolap");
        if (control == null) {
            return;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("action", "init");
        paramsMap.put("isEnglish", Boolean.FALSE);
        // Only the exact tag "en-US" sets isEnglish; any other tag, including other English
        // variants, leaves it false.
        if ("en-US".equals(Lang.get().getLangTag())) {
            paramsMap.put("isEnglish", Boolean.TRUE);
        }
        control.setData(paramsMap);
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        String name = e.getEventName();
        if (TOPAGE.equals(name)) {
            String eventArgs = e.getEventArgs();
            // Arguments outside "1" to "13" match no branch and open nothing. For example, "5"
            // opens mrp_homebaseconfigure, which openFormPage shows as a modal dialog.
            if ("1".equals(eventArgs)) {
                openFormPage("mrp_orgschemeview");
            } else if ("2".equals(eventArgs)) {
                openBillPage("mpdm_demandgroup");
            } else if ("3".equals(eventArgs)) {
                openBillPage("mrp_multiorgsupdem");
            } else if ("4".equals(eventArgs)) {
                openBillPage("mrp_initdata");
            } else if ("5".equals(eventArgs)) {
                openFormPage("mrp_homebaseconfigure");
            } else if ("6".equals(eventArgs)) {
                openBillPage("mrp_billfieldtransfer");
            } else if ("7".equals(eventArgs)) {
                // 需求资源注册模型列表
                openresourceregister("mrp_resourceregister_cf_n", eventArgs);
            } else if ("8".equals(eventArgs)) {
                // 供应资源注册模型列表
                openresourceregister("mrp_resourceregister_cf_n", eventArgs);
            } else if ("9".equals(eventArgs)) {
                // BOM资源注册模型列表
                openresourceregister("mrp_resourceregister_cf_n", eventArgs);
            } else if ("10".equals(eventArgs)) {
                openBillPage("mrp_algoregister");
            } else if ("11".equals(eventArgs)) {
                openBillPage("mrp_businessplan");
            } else if ("12".equals(eventArgs)) {
                openBillPage("mrp_calplanconfig");
            }else if ("13".equals(eventArgs)) {
                openBillPage("mrp_planprogram");
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);

        String actionId = e.getActionId();
        // "home" is the action id set in openFormPage for the base configuration form. Its
        // return data is the selected row's sign.
        if ("home".equals(actionId) && e.getReturnData() != null) {
            Object returnData = e.getReturnData();
            // These two signs are opened through openFormPage rather than as lists. Every
            // other sign is treated as a list form id.
            if ("mrp_exceptionshow".equals(returnData.toString()) || "mrp_demandpriority".equals(returnData.toString())) {
                openFormPage(returnData.toString());
            } else {
                openBillPage(returnData.toString());
            }
        }
    }

    /**
     * 打开需求、供应、bom资源注册模型列表，根据type过滤
     * @param name 列表表单标识
     * @param sign 导航序号（7需求、8供应、9BOM）
     */
    private void openresourceregister(String name, String sign) {
        // Maps the navigation number to a type code: "7" to "02", "8" to "01" and "9" to "03". The
        // code is set both as the custom parameter "type" and as a list filter, and the caption is
        // set per branch. Any other number adds no filters and no caption.
        ListShowParameter formShowParameter = new ListShowParameter();
        formShowParameter.setBillFormId(name);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Filters are added straight to the list's own filter list, so they are in place before
        // showForm.
        List<QFilter> qFilters = formShowParameter.getListFilterParameter().getQFilters();
        if ("7".equals(sign)) {
            formShowParameter.setCustomParam("type", "02");
            formShowParameter
                .setCaption(ResManager.loadKDString("需求资源注册模型列表", "HomePageGuidePlugin_0", "mmc-mrp-formplugin", new Object[0]));
            QFilter qFilter = new QFilter("type", "=", "02");
            // Rows whose businesstype is "01" or an empty string pass this filter; all three
            // branches use the same one.
            QFilter businesstypeqFilter = new QFilter("businesstype", "=", "01").or("businesstype", "=", "");
            qFilters.add(qFilter);
            qFilters.add(businesstypeqFilter);
        } else if ("8".equals(sign)) {
            formShowParameter.setCustomParam("type", "01");
            formShowParameter
                .setCaption(ResManager.loadKDString("供应资源注册模型列表", "HomePageGuidePlugin_1", "mmc-mrp-formplugin", new Object[0]));
            QFilter qFilter = new QFilter("type", "=", "01");
            QFilter businesstypeqFilter = new QFilter("businesstype", "=", "01").or("businesstype", "=", "");
            qFilters.add(qFilter);
            qFilters.add(businesstypeqFilter);
        } else if ("9".equals(sign)) {
            formShowParameter.setCustomParam("type", "03");
            formShowParameter.setCaption(ResManager.loadKDString("BOM资源注册模型列表", "HomePageGuidePlugin_2", "mmc-mrp-formplugin", new Object[0]));
            QFilter qFilter = new QFilter("type", "=", "03");
            QFilter businesstypeqFilter = new QFilter("businesstype", "=", "01").or("businesstype", "=", "");
            qFilters.add(qFilter);
            qFilters.add(businesstypeqFilter);
        }
        getView().showForm(formShowParameter);
    }

    /**
     * Only mrp_homebaseconfigure opens as a modal with the callback action "home", which is what
     * links it to closedCallBack. Every other form id opens in a new main tab with no callback.
     */
    private void openFormPage(String name) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(name);
        if ("mrp_homebaseconfigure".equals(name)) {
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "home"));
        } else {
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        }
        getView().showForm(formShowParameter);
    }

    /**
     * 在主界面新页签打开列表界面，已打开时激活该页签
     *
     * @param formId
     *            表单标识
     */
    private void openBillPage(String formId) {
        // Opens formId as a list. mrp_billfieldtransfer and mrp_planprogram also get the custom
        // parameter isNew, and mrp_planprogram also gets a wizard caption.
        ListShowParameter formShowParameter = new ListShowParameter();
        formShowParameter.setBillFormId(formId);
        if ("mrp_billfieldtransfer".equals(formId)||"mrp_planprogram".equals(formId)) {
            formShowParameter.setCustomParam("isNew", true);
            if ("mrp_planprogram".equals(formId)){
                formShowParameter
                        .setCaption(ResManager.loadKDString("计划方案定义（向导）", "HomePageGuidePlugin_3", "mmc-mrp-formplugin", new Object[0]));
            }
        }
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        // Without a parent view, no page id is set, so repeated calls show the list again each
        // time.
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            formShowParameter.setParentPageId(parentView.getPageId());
            // The page id is the form id followed by the parent's page id; for example,
            // "mrp_initdata" under parent page P gives "mrp_initdataP". The same form under the
            // same parent therefore always maps to one id.
            String menuPageID = formId + parentView.getPageId();
            IFormView childFormView = parentView.getView(menuPageID);

            // If a view with that id is already open, it is activated and the action is sent to
            // the client instead of showing a new tab.
            if (childFormView != null) {
                childFormView.activate();
                this.getView().sendFormAction(childFormView);
            } else {
                // Setting the derived page id here is what lets a later call find this tab through
                // parentView.getView.
                formShowParameter.setPageId(menuPageID);
                this.getView().showForm(formShowParameter);
            }
        } else {
            this.getView().showForm(formShowParameter);
        }
    }
}
