/*
 * Backs a report form for reviewing and releasing MRP adjustment suggestions. The form starts on
 * the latest calculation log as plan number, fills and pages the entry grid through
 * AdjustEntryGridHelper, and writes each edit of an adjusted date or reason straight to storage.
 * isHistoryDatas decides whether the chosen log is read-only and toggles the import, release and
 * grid controls to match. Release takes strict data-mutex locks on the selected suggestion ids,
 * may pause for a confirm dialog that carries the locked ids in the page cache, and then calls the
 * IAdjustSuggestService releaseData business service. Export, import and bill hyperlinks open
 * separate forms.
 */
package kd.mmc.mrp.formplugin.adjust;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.mutex.MutexFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.mmc.mrp.business.helper.AdjustEntryGridHelper;
import kd.mmc.mrp.business.helper.AdjustSuggestHelper;

/**
 * 调整建议表单插件
 */
public class AdjustSuggestPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener, HyperLinkClickListener {
    /**
     * Writes the ids returned by the release service after each release.
     */
    private static final Log log = LogFactory.getLog(AdjustSuggestPlugin.class);
    /**
     * Field key of a suggestion's primary key, used for grid rows, metadata queries and the user
     * lookup.
     */
    private static final String ID = "id";
    /**
     * Operation key in every mutex request; releaseLock must build the same requests as
     * releaseDatas, or the locks it frees would not match.
     */
    private static final String EDIT = "EDIT";
    /**
     * Page-cache key for the JSON list of ids locked in the first release pass.
     */
    private static final String ADJUSTSUGGESTIDSTR = "AdjustSuggestIdStr";
    /**
     * Callback id that links the confirm dialog from releaseDatas to confirmCallBack.
     */
    private static final String RELEASECONFIRMCALLBACK = "releaseConfirmCallBack";

    /**
     * Hooks this plugin up as the F7 filter for the planno and schdulers fields, as the handler of
     * the four paging buttons, and as the hyperlink handler of the entryentitys grid.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit planNum = this.getControl("planno");
        planNum.addBeforeF7SelectListener(this);
        BasedataEdit schduler = this.getControl("schdulers");
        schduler.addBeforeF7SelectListener(this);
        this.addClickListeners(new String[]{"head", "front", "back", "atlast"});
        EntryGrid grid = this.getControl("entryentitys");
        grid.addHyperClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Preselects the latest calculation log and keeps the grid hidden until the first query
        // shows it.
        super.afterCreateNewData(e);
        //参数初始运算日志值
        long currentId = AdjustSuggestHelper.getLastCaculateLog();
        // Setting planno here fires propertyChanged, which runs isHistoryDatas and fills the grid
        // from this log.
        this.getModel().setValue("planno", currentId);
        RequestContext request = RequestContext.get();
        String formId = (String) this.getView().getFormShowParameter().getCustomParam("formId");
        // Without the permission item checked here, the grid stays disabled, so the user can look
        // at the suggestions but not edit them.
        if (!PermissionServiceHelper.checkPermission(request.getCurrUserId(), "mrp", formId, "4715a0df000000ac")) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"entryentitys"});
        }
        this.getView().setVisible(Boolean.FALSE, new String[]{"entryentitys", "entryoperatepanel"});
    }

    /**
     * Never blocks the query; it is called only so that isHistoryDatas sets the enabled state of
     * the controls for the current plan number.
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        //对菜单进行设置
        this.isHistoryDatas();
        //查询之前判断下是否满足条件
        return true;
    }

    /**
     * Refills the grid and then shows it together with the operation panel that afterCreateNewData
     * hid.
     */
    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        AdjustEntryGridHelper.fillDatas(this.getView(), (AbstractFormDataModel) this.getModel());
        RequestContext request = RequestContext.get();
        String formId = (String) this.getView().getFormShowParameter().getCustomParam("formId");
        // Keeps the grid read-only for users without the permission after every refill;
        // setEnableByLog repeats the same check when isHistoryDatas enables the grid.
        if (!PermissionServiceHelper.checkPermission(request.getCurrUserId(), "mrp", formId, "4715a0df000000ac")) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"entryentitys"});
        }
        this.getView().setVisible(Boolean.TRUE, new String[]{"entryentitys", "entryoperatepanel"});
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("release".equals(operateKey)) {
            if (this.isHistoryDatas()) {
                this.getView().showTipNotification(ResManager.loadKDString("当前计划运算号已经成为历史数据，不允许进行释放。", "AdjustSuggestPlugin_10", "mmc-mrp-formplugin", new Object[0]));
                return;
            }
            this.releaseDatas();
        } else if ("export".equals(operateKey)) {
            this.doExportData();
        } else if ("import".equals(operateKey)) {
            if (this.isHistoryDatas()) {
                this.getView().showTipNotification(ResManager.loadKDString("当前计划运算号已经成为历史数据，不允许进行引入。", "AdjustSuggestPlugin_9", "mmc-mrp-formplugin", new Object[0]));
                return;
            }
            this.doImportData();
        } else if ("import_model".equals(operateKey)) {
            // The model flag tells doExportData to open the export form in template mode;
            // doExportData removes the flag again, so a later plain export does not inherit it.
            this.getPageCache().put("model", "true");
            this.doExportData();
        }

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        if ("planno".equals(name)) {
            ListShowParameter parameter = (ListShowParameter) evt.getFormShowParameter();
            parameter.setShowApproved(false);
            parameter.setShowUsed(false);
            parameter.setUseOrgId(0L);
            parameter.setIsolationOrg(false);
            QFilter filter = new QFilter("clearstatus", "!=", 'B');
            parameter.getListFilterParameter().getQFilters().add(filter);
            parameter.getListFilterParameter().getQFilters().add(new QFilter("operatmodekey", "!=", "mrp_simulation"));
        } else if ("schdulers".equals(name)) {
            QFilter qf1 = new QFilter("status", "=", 'C');
            QFilter qf2 = new QFilter("enable", "=", '1');
            Set<Long> set = new HashSet<>();
            DynamicObjectCollection col = QueryServiceHelper.query("mpdm_demandgroup", "id,entryentity.operator operator", new QFilter[]{qf1, qf2});

            for (DynamicObject obj : col) {
                // A demand-group row without an operator adds 0, so the id set gets that value
                // once at most instead of a null.
                set.add(obj.get("operator") == null ? 0L : obj.getLong("operator"));
            }

            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            QFilter filter = new QFilter(ID, "in", set);
            formShowParameter.getListFilterParameter().getQFilters().add(filter);
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        ChangeData[] changeDatas = e.getChangeSet();

        for (ChangeData changeData : changeDatas) {
            int rowIndex = changeData.getRowIndex();
            if ("adjustdate".equals(key)) {
                if (this.isHistoryDatas()) {
                    this.getView().showTipNotification(ResManager.loadKDString("当前计划运算号已经成为历史数据，本次修改不会保存。", "AdjustSuggestPlugin_8", "mmc-mrp-formplugin", new Object[0]));
                    return;
                }

                Date adjustDate = null;
                if (this.getModel().getValue("adjustdate", rowIndex) != null) {
                    // Both dates are reduced to their yyyy-MM-dd day, so the compares below ignore
                    // the time of day.
                    adjustDate = AdjustSuggestHelper.getFormDate((Date) this.getModel().getValue("adjustdate", rowIndex), "yyyy-MM-dd");
                }

                Date orinDate = null;
                if (this.getModel().getValue("origindate", rowIndex) != null) {
                    orinDate = AdjustSuggestHelper.getFormDate((Date) this.getModel().getValue("origindate", rowIndex), "yyyy-MM-dd");
                }

                Date current = AdjustSuggestHelper.getFormDate(new Date(), "yyyy-MM-dd");
                // An adjusted date before today is cleared. For example, picking yesterday clears
                // the cell and shows the tip, and nothing is saved for this change.
                if (adjustDate != null && adjustDate.compareTo(current) < 0) {
                    this.getModel().setValue("adjustdate", null, rowIndex);
                    this.getView().showTipNotification(ResManager.loadKDString("调整可用日期不能小于当前日期。", "AdjustSuggestPlugin_1", "mmc-mrp-formplugin", new Object[0]));
                    return;
                }

                // An adjusted date equal to the original one is also cleared, which is why
                // updateCurrentData never has to handle equal dates.
                if (orinDate != null && adjustDate != null && orinDate.compareTo(adjustDate) == 0) {
                    this.getModel().setValue("adjustdate", null, rowIndex);
                    this.getView().showTipNotification(ResManager.loadKDString("调整可用日期不能等于原可用日期。", "AdjustSuggestPlugin_2", "mmc-mrp-formplugin", new Object[0]));
                    return;
                }

                this.updateCurrentData(rowIndex, adjustDate, orinDate);
            } else if ("adjustcause".equals(key)) {
                if (this.isHistoryDatas()) {
                    this.getView().showTipNotification(ResManager.loadKDString("当前计划运算号已经成为历史数据，本次修改不会保存。", "AdjustSuggestPlugin_8", "mmc-mrp-formplugin", new Object[0]));
                    return;
                }

                // A cleared reason is stored as an empty string, not as null.
                String reason = "";
                if (this.getModel().getValue("adjustcause", rowIndex) != null) {
                    reason = (String) this.getModel().getValue("adjustcause", rowIndex);
                }

                this.updateCurrentReason(rowIndex, reason);
            } else if ("pageindex".equals(key)) {
                AdjustEntryGridHelper.toPageIndex(this.getView(), (AbstractFormDataModel) this.getModel(), (Integer) this.getModel().getValue("pageindex"));
            } else if ("pagesize".equals(key)) {
                if (changeData.getNewValue() != null) {
                    // The page-size field delivers its new value as a String, so it is parsed
                    // before AdjustEntryGridHelper repaginates the grid.
                    int pagesize = Integer.parseInt((String) changeData.getNewValue());
                    AdjustEntryGridHelper.toPageSize(this.getView(), (AbstractFormDataModel) this.getModel(), pagesize);
                }
            } else if ("planno".equals(key) && this.getModel().getValue("planno") != null) {
                this.isHistoryDatas();
                AdjustEntryGridHelper.fillDatas(this.getView(), (AbstractFormDataModel) this.getModel());
            }
        }

    }

    /**
     * Returns true when the grid must be treated as read-only history and sets the controls to
     * match. With a plan number, a non-null isShowHistory page-cache entry, or a log id that
     * differs from AdjustSuggestHelper.getLastCaculateLog(id), means history. Without a plan
     * number, only a true isshowhistory field means history.
     */
    private boolean isHistoryDatas() {
        if (this.getModel().getValue("planno") != null) {
            DynamicObject currentLog = (DynamicObject) this.getModel().getValue("planno");
            long id = currentLog.getLong(ID);
            if (this.getPageCache().get("isShowHistory") != null) {
                this.setEnableByLog(false);
                return true;
            } else {
                long lastId = AdjustSuggestHelper.getLastCaculateLog(id);
                if (id != lastId) {
                    this.setEnableByLog(false);
                    return true;
                } else {
                    this.setEnableByLog(true);
                    return false;
                }
            }
        } else {
            if (this.getModel().getValue("isshowhistory") != null) {
                boolean isHistory = (Boolean) this.getModel().getValue("isshowhistory");
                if (isHistory) {
                    this.setEnableByLog(false);
                    return true;
                }
            }

            this.setEnableByLog(true);
            return false;
        }
    }

    /**
     * Enables or disables import, release and the grid together. When enabling, the grid is
     * disabled again for a user who lacks the permission, so a change of plan number never makes
     * the grid editable for such a user.
     */
    private void setEnableByLog(Boolean flag) {
        this.getView().setEnable(flag, new String[]{"import", "release", "entryentitys"});
        if (flag && !PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "mrp", (String) this.getView().getFormShowParameter().getCustomParam("formId"), "4715a0df000000ac")) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"entryentitys"});
        }
    }

    /**
     * Saves the adjusted date with the suggestion code: '0' when cleared, '1' when later than the
     * original date or when there is none, '2' when earlier. The equal case is rejected in
     * propertyChanged before this is called.
     */
    private void updateCurrentData(int rowIndex, Date adjustDate, Date orinDate) {
        // Loads the stored suggestion behind the grid row with only the fields that are saved, so
        // SaveServiceHelper.update writes just those columns, including what loadDealInfo puts on
        // it from the row.
        DynamicObject adjust = AdjustSuggestHelper.loadSingelBillData(this.getModel(), rowIndex, "adjustdate, adjustsuggest, dealer, dealdate");
        adjust.set("adjustdate", adjustDate);
        AdjustSuggestHelper.loadDealInfo(this.getModel(), rowIndex, adjust);
        if (adjustDate == null) {
            adjust.set("adjustsuggest", '0');
            // Each branch sets the code on the stored object and on the grid cell, so the grid
            // shows the saved value without a reload. With an original day D, an adjusted day D+2
            // gives '1' and D-1 gives '2'.
            this.getModel().setValue("adjustsuggest", '0', rowIndex);
        } else if (orinDate == null || adjustDate.compareTo(orinDate) > 0) {
            adjust.set("adjustsuggest", '1');
            this.getModel().setValue("adjustsuggest", '1', rowIndex);
        } else {
            adjust.set("adjustsuggest", '2');
            this.getModel().setValue("adjustsuggest", '2', rowIndex);
        }

        SaveServiceHelper.update(adjust);
    }

    private void updateCurrentReason(int rowIndex, String reason) {
        // Same pattern as updateCurrentData, but only the reason and the dealer fields are
        // written.
        DynamicObject adjust = AdjustSuggestHelper.loadSingelBillData(this.getModel(), rowIndex, "adjustcause, dealer, dealdate");
        adjust.set("adjustcause", reason);
        AdjustSuggestHelper.loadDealInfo(this.getModel(), rowIndex, adjust);
        SaveServiceHelper.update(adjust);
    }

    /**
     * Chooses the ids to release. During a confirmed second pass, the ids stored under
     * ADJUSTSUGGESTIDSTR win over the grid selection and the cache key is consumed. Otherwise the
     * ids come from the selected rows, and rows without an id are skipped.
     */
    private Set<Long> getIdSet(int[] selectRows) {
        Set<Long> idSet = new HashSet<>();
        String adjustsuggestidstr = this.getPageCache().get(ADJUSTSUGGESTIDSTR);
        if (adjustsuggestidstr != null) {
            List<Long> fromJsonStringToList = SerializationUtils.fromJsonString(adjustsuggestidstr, List.class);
            idSet = new HashSet<>(fromJsonStringToList);
            this.getPageCache().remove(ADJUSTSUGGESTIDSTR);
            return idSet;
        } else {
            for (int rowIndex : selectRows) {
                if (this.getModel().getValue(ID, rowIndex) != null) {
                    idSet.add((Long) this.getModel().getValue(ID, rowIndex));
                }
            }

            return idSet;
        }
    }

    private void releaseDatas() {
        // Releases the selected suggestions in one or two passes. Strict EDIT locks are taken on
        // every id first; ids that got a lock go into asIds, and rows locked by others add a line
        // to message.
        EntryGrid entryGrid = this.getView().getControl("entryentitys");
        if (entryGrid.getSelectRows().length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请至少选中一条调整建议数据。", "AdjustSuggestPlugin_3", "mmc-mrp-formplugin", new Object[0]));
        } else {
            int[] selectRows = entryGrid.getSelectRows();
            Set<Long> idSet = this.getIdSet(selectRows);
            List<Map<String, Object>> datas = new ArrayList<>(idSet.size());
            for (Long id : idSet) {
                Map<String, Object> mutexRequire = new HashMap<>();
                mutexRequire.put("dataObjId", id.toString());
                mutexRequire.put("groupId", "mrp");
                mutexRequire.put("entityKey", "mrp_adjustsuggest");
                mutexRequire.put("operationKey", EDIT);
                mutexRequire.put("isStrict", true);
                datas.add(mutexRequire);
            }

            List<Long> asIds = new ArrayList<>(idSet.size());
            StringBuilder message = new StringBuilder();
            this.checkisLock(selectRows, datas, asIds, message);
            // No lock was obtained but there are messages: only the lock-holder report is shown
            // and the service is not called.
            if (asIds.size() == 0 && message.length() > 0) {
                this.getView().showMessage(ResManager.loadKDString("释放结果", "AdjustSuggestPlugin_7", "mmc-mrp-formplugin", new Object[0]),
                        message.toString(), MessageTypes.Default);
            } else if (asIds.size() > 0 && message.length() > 0) {
                // Part of the ids are locked by others: the ids that were obtained are kept in the
                // page cache, and the user is asked whether to go on. The count in the prompt is
                // the number locked elsewhere, e.g. 5 selected with 3 obtained shows 2.
                String asIdStr = SerializationUtils.toJsonString(asIds);
                this.getPageCache().put(ADJUSTSUGGESTIDSTR, asIdStr);
                this.getView().showConfirm(String.format(ResManager.loadKDString("存在%s条数据正在进行释放操作，是否继续释放其他数据?", "AdjustSuggestPlugin_20", "mmc-mrp-formplugin", new Object[0]), idSet.size() - asIds.size()), MessageBoxOptions.YesNo, new ConfirmCallBackListener(RELEASECONFIRMCALLBACK, this));
            } else {
                // Reached when every id was locked, or when message stayed empty. The service
                // result holds an error map of id to text and a success id list, which showInfo
                // maps back to grid rows before the locks are given back.
                Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("mmc", "mrp", "IAdjustSuggestService", "releaseData", new Object[]{asIds});
                Map<Long, String> errorMap = (Map<Long, String>) result.get("error");
                List<Long> successIds = (List<Long>) result.get("success");
                this.showInfo(selectRows, errorMap, successIds, message);
                this.releaseLock(asIds);
                log.info("释放数据成功为：" + successIds);
                log.info("释放数据错误为：" + errorMap.keySet());
                if (message.length() > 0) {
                    this.getView().showMessage(ResManager.loadKDString("释放结果", "AdjustSuggestPlugin_7", "mmc-mrp-formplugin", new Object[0]), message.toString(), MessageTypes.Default);
                }

            }
        }
    }

    /**
     * Gives back the locks for the given ids. The requests must match those in releaseDatas field
     * for field. The mutex is closed in finally, so the mutex handle is closed even if
     * batchRelease throws; a close failure is only logged.
     */
    private void releaseLock(List<Long> asIds) {
        List<Map<String, Object>> datas = new ArrayList<>(asIds.size());
        for (Long id : asIds) {
            Map<String, Object> mutexRequire = new HashMap<>();
            mutexRequire.put("dataObjId", id.toString());
            mutexRequire.put("groupId", "mrp");
            mutexRequire.put("entityKey", "mrp_adjustsuggest");
            mutexRequire.put("operationKey", EDIT);
            mutexRequire.put("isStrict", true);
            datas.add(mutexRequire);
        }
        DataMutex mutex = MutexFactory.createDataMutex();

        try {
            mutex.batchRelease(datas);
        } finally {
            try {
                mutex.close();
            } catch (IOException e) {
                log.error(e);
            }
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        if (RELEASECONFIRMCALLBACK.equals(messageBoxClosedEvent.getCallBackId())) {
            String adjustsuggestidstr = this.getPageCache().get(ADJUSTSUGGESTIDSTR);
            if (adjustsuggestidstr != null) {
                List<Long> ids = SerializationUtils.fromJsonString(adjustsuggestidstr, List.class);
                this.releaseLock(ids);
            }

            if (messageBoxClosedEvent.getResult() == MessageBoxResult.No) {
                this.getPageCache().remove(ADJUSTSUGGESTIDSTR);
                return;
            }

            this.releaseDatas();
        }

    }

    /**
     * Tries to lock every request in datas and fills the caller's asIds and message. For each id
     * it could not lock, the holder's userid comes from the lock info, the name comes from
     * bos_usergroup_user, and showInfo turns it into a row message. An id whose holder is not
     * found adds no message.
     */
    private void checkisLock(int[] selectRows, List<Map<String, Object>> datas, List<Long> asIds, StringBuilder message) {
        DataMutex mutex = MutexFactory.createDataMutex();

        try {
            //取得锁的数据加入asIds，未取得锁的数据记录当前持锁用户
            Map<String, Boolean> batchrequire = mutex.batchrequire(datas);
            Map<Long, Long> asIdUserIdMap = new HashMap<>(batchrequire.size());

            for (Map.Entry<String, Boolean> require : batchrequire.entrySet()) {
                String asIdStr = require.getKey();
                Boolean isRequire = require.getValue();
                // The batchrequire result is keyed by the dataObjId strings built in releaseDatas,
                // so each key parses back to the suggestion id.
                Long asId = Long.valueOf(asIdStr);
                if (isRequire) {
                    asIds.add(asId);
                } else {
                    Map<String, String> map = mutex.getLockInfo(asIdStr, "mrp", "mrp_adjustsuggest");
                    String userIdStr = map.get("userid");
                    Long userId = Long.valueOf(userIdStr);
                    asIdUserIdMap.put(asId, userId);
                }
            }

            QFilter filter = new QFilter(ID, "in", asIdUserIdMap.values());
            Map<Object, DynamicObject> users = BusinessDataServiceHelper.loadFromCache("bos_usergroup_user", "id,name", new QFilter[]{filter});
            Map<Long, String> errorMap = new HashMap<>(asIdUserIdMap.size());

            for (Map.Entry<Long, Long> asIdUserIdEntry : asIdUserIdMap.entrySet()) {
                Long asId = asIdUserIdEntry.getKey();
                Long userId = asIdUserIdEntry.getValue();
                DynamicObject user = users.get(userId);
                if (user != null) {
                    String error = String.format(ResManager.loadKDString("%s正在编辑该记录，请稍后再试或者联系管理员。", "AdjustSuggestPlugin_103", "mmc-mrp-formplugin", new Object[0]), user.getString("name"));
                    errorMap.put(asId, error);
                }
            }

            // An empty success list makes showInfo report lock errors only and leaves every row's
            // release fields untouched.
            List<Long> successIds = new ArrayList<>(0);
            this.showInfo(selectRows, errorMap, successIds, message);
        } finally {
            try {
                mutex.close();
            } catch (IOException e) {
                log.error(e);
            }

        }
    }

    /**
     * Turns per-id results into row messages in selection order, with 1-based row numbers (grid
     * index 0 shows as row 1). An id in errorMap gets its error text. An id in successIds is
     * reported as released, and its grid row is marked released with the current user and time as
     * dealer and deal date. Error entries take precedence over success.
     */
    private void showInfo(int[] selectRows, Map<Long, String> errorMap, List<Long> successIds, StringBuilder message) {
        for (int rowIndex : selectRows) {
            int realSeq = rowIndex + 1;
            if (this.getModel().getValue(ID, rowIndex) != null) {
                Long id = (Long) this.getModel().getValue(ID, rowIndex);
                if (errorMap.containsKey(id)) {
                    String messageStr = errorMap.get(id);
                    message.append(String.format(ResManager.loadKDString("第%s行", "AdjustSuggestPlugin_18", "mmc-mrp-formplugin", new Object[0]), realSeq));
                    message.append(messageStr).append('\n');
                } else if (successIds.contains(id)) {
                    message.append(ResManager.loadKDString("第", "AdjustSuggestPlugin_4", "mmc-mrp-formplugin", new Object[0])).append(realSeq).append(ResManager.loadKDString("行数据释放成功。", "AdjustSuggestPlugin_6", "mmc-mrp-formplugin", new Object[0])).append('\n');
                    this.getModel().setValue("releasestatus", true, rowIndex);
                    this.getModel().setValue("releases", '1', rowIndex);
                    this.getModel().setValue("dealer", RequestContext.get().getCurrUserId(), rowIndex);
                    this.getModel().setValue("dealdate", new Date(), rowIndex);
                }
            }
        }

    }

    /**
     * Opens the mrp_adjustexport form as a modal with AdjustSuggestExportPlugin attached. The
     * model page-cache flag, if set, becomes the model custom parameter and is removed, so only
     * one export sees it.
     */
    private void doExportData() {
        Map<String, Object> para = new HashMap<>();
        para.put("formId", "mrp_adjustexport");
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
        Plugin plugin = new Plugin();
        plugin.setClassName("kd.mmc.mrp.formplugin.adjust.AdjustSuggestExportPlugin");
        plugin.setEnabled(true);
        if (this.getPageCache().get("model") != null) {
            showParameter.setCustomParam("model", "true");
            this.getPageCache().remove("model");
        }

        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCaption(ResManager.loadKDString("调整建议引出", "AdjustSuggestPlugin_16", "mmc-mrp-formplugin", new Object[0]));
        showParameter.getFormConfig().getPlugins().add(plugin);
        this.getView().showForm(showParameter);
    }

    /**
     * Opens the mrp_adjustimport form as a modal with AdjustSuggestImportPlugin attached. It
     * passes the current log id, or 0 when no plan number is chosen, and registers a close
     * callback.
     */
    private void doImportData() {
        Map<String, Object> para = new HashMap<>();
        para.put("formId", "mrp_adjustimport");
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
        long caculateLogId = 0L;
        if (this.getModel().getValue("planno") != null) {
            DynamicObject caculateLogDyn = (DynamicObject) this.getModel().getValue("planno");
            caculateLogId = caculateLogDyn.getLong(ID);
        }

        showParameter.setCustomParam("caculatelogid", caculateLogId);
        Plugin plugin = new Plugin();
        plugin.setClassName("kd.mmc.mrp.formplugin.adjust.AdjustSuggestImportPlugin");
        plugin.setEnabled(true);
        showParameter.getFormConfig().getPlugins().add(plugin);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, "closecallback_import"));
        showParameter.setCaption(ResManager.loadKDString("调整建议引入", "AdjustSuggestPlugin_17", "mmc-mrp-formplugin", new Object[0]));
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if ("closecallback_import".equals(closedCallBackEvent.getActionId())) {
            AdjustEntryGridHelper.fillDatas(this.getView(), (AbstractFormDataModel) this.getModel());
        }

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String btnKey = source.getKey();
        IDataModel model = this.getModel();
        switch (btnKey) {
            case "head":
                AdjustEntryGridHelper.atFirst(model);
                break;
            case "front":
                AdjustEntryGridHelper.toFront(model);
                break;
            case "back":
                if (this.getPageCache().get("count_cache") != null) {
                    AdjustEntryGridHelper.toBack(model, Integer.parseInt(this.getPageCache().get("count_cache")));
                }
                break;
            case "atlast":
                if (this.getPageCache().get("count_cache") != null) {
                    AdjustEntryGridHelper.toLast(model, Integer.parseInt(this.getPageCache().get("count_cache")));
                }
        }

    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        String fieldName = hyperLinkClickEvent.getFieldName();
        int currentRowIndex = hyperLinkClickEvent.getRowIndex();
        DynamicObject entity;
        String entityNumber;
        MainEntityType mainEntityType;
        switch (fieldName) {
            case "billno":
                //点击事件
                DynamicObject entryObj = this.getModel().getEntryRowEntity("entryentitys", currentRowIndex);
                if (this.checkEntryRowIsNotNull(entryObj, currentRowIndex) && this.checkEntityIsNotNull(entryObj, currentRowIndex)) {
                    entity = entryObj.getDynamicObject("billtype");
                    entityNumber = entity.getString("number");
                    mainEntityType = MetadataServiceHelper.getDataEntityType(entityNumber);
                    String billNo = entryObj.getString("billno");
                    String queryField = "";
                    // If the entity has neither property, queryField stays blank and nothing
                    // opens.
                    if (mainEntityType.findProperty("billno") != null) {
                        queryField = "billno";
                    } else if (mainEntityType.findProperty("number") != null) {
                        queryField = "number";
                    }

                    if (StringUtils.isNotBlank(queryField)) {
                        Long billId = 0L;
                        QFilter billFilter = new QFilter(queryField, "=", billNo);
                        // Only the first matching record is used. When none matches, billId stays
                        // 0 and the bill page is still opened with that id.
                        try (DataSet dataSet = QueryServiceHelper.queryDataSet("AdjustSuggestPlugin", entityNumber, ID, new QFilter[]{billFilter}, null)) {
                            if (dataSet.hasNext()) {
                                Row row = dataSet.next();
                                billId = row.getLong(ID);
                            }
                        }

                        this.openBillInfoShowPage(entityNumber, billId);
                    }
                }
        }

    }

    /**
     * Returns false and shows a refresh hint, with the 1-based row number, when the grid row
     * entity could not be loaded.
     */
    public boolean checkEntryRowIsNotNull(DynamicObject entryObj, int currentRowIndex) {
        if (entryObj == null) {
            StringBuilder message = new StringBuilder();
            int currentRow = currentRowIndex + 1;
            message.append(String.format(ResManager.loadKDString("第%s行", "AdjustSuggestPlugin_18", "mmc-mrp-formplugin", new Object[0]), currentRow));
            message.append(ResManager.loadKDString("调整建议数据被调整或者删除，请刷新界面后重试。", "AdjustSuggestPlugin_21", "mmc-mrp-formplugin", new Object[0]));
            this.getView().showMessage(message.toString());
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns false with a row message when the row has no billtype, since without it there is no
     * entity to open.
     */
    public boolean checkEntityIsNotNull(DynamicObject entryObj, int currentRowIndex) {
        if (entryObj != null && entryObj.get("billtype") != null) {
            return true;
        } else {
            StringBuilder message = new StringBuilder();
            int currentRow = currentRowIndex + 1;
            message.append(String.format(ResManager.loadKDString("第%s行", "AdjustSuggestPlugin_18", "mmc-mrp-formplugin", new Object[0]), currentRow));
            message.append(ResManager.loadKDString("调整建议数据供应单据实体为空，无法通过超链接进入数据编辑界面。", "AdjustSuggestPlugin_22", "mmc-mrp-formplugin", new Object[0]));
            this.getView().showMessage(message.toString());
            return false;
        }
    }

    /**
     * Shows the bill in VIEW status on a new main tab; billNumber is used as the form id.
     */
    private void openBillInfoShowPage(String billNumber, Long billId) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(billNumber);
        showParameter.setPkId(billId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(showParameter);
    }
}
