// Stand-in of the platform API: a shown form's view, recording what a user would see; open, fire, doOperation, query and answerConfirm are the host's calls.
package kd.bos.form;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Consumer;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.plugin.AbstractReportFormPlugin;

/**
 * The platform declares IFormView as an interface; this stub is a concrete class that records what
 * it is asked to show, so its public lists and flags stand in for the screen.
 */
public class IFormView {
    private static final Map<String, IFormView> VIEWS = new HashMap<>();
    private final FormShowParameter formShowParameter;
    private final IFormView parentView;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final AbstractFormDataModel model = new AbstractFormDataModel(plugins);
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private Object returnData;
    private ConfirmCallBackListener confirmListener;
    public final List<FormShowParameter> shownForms = new ArrayList<>();
    public final List<IFormView> formActions = new ArrayList<>();
    public final List<String> tips = new ArrayList<>();
    public final List<String> messages = new ArrayList<>();
    public final List<String> confirms = new ArrayList<>();
    public final List<String> downloads = new ArrayList<>();
    public final Map<String, Boolean> enabled = new HashMap<>();
    public final Map<String, Boolean> visible = new HashMap<>();
    public boolean activated;
    public boolean closed;

    private IFormView(FormShowParameter formShowParameter, IFormView parentView) {
        this.formShowParameter = formShowParameter;
        this.parentView = parentView;
    }

    public static IFormView open(FormShowParameter parameter, IFormView shownBy) {
        if (parameter.getPageId() == null) {
            parameter.setPageId(UUID.randomUUID().toString());
        }
        IFormView view = new IFormView(parameter, parameter.getParentPageId() == null ? shownBy : VIEWS.get(parameter.getParentPageId()));
        VIEWS.put(parameter.getPageId(), view);
        Properties metadata = new Properties();
        try (InputStream in = IFormView.class.getResourceAsStream("/forms/" + parameter.getFormId() + ".properties")) {
            if (in != null) {
                metadata.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        view.model.beginInit();
        for (String key : metadata.stringPropertyNames()) {
            String[] kind = metadata.getProperty(key).split(" ");
            switch (kind[0]) {
                case "plugin":
                    for (int i = 1; i < kind.length; i++) {
                        view.addPlugin(kind[i]);
                    }
                    break;
                case "entry":
                    view.controls.put(key, new EntryGrid(key, view));
                    view.model.addEntry(key, Arrays.copyOfRange(kind, 1, kind.length));
                    break;
                case "basedata":
                    view.controls.put(key, new BasedataEdit(key, view, kind[1]));
                    view.model.addBasedata(key, kind[1]);
                    break;
                case "customcontrol":
                    view.controls.put(key, new CustomControl(key, view));
                    break;
                case "button":
                    view.controls.put(key, new Control(key, view));
                    break;
                case "integer":
                    view.model.setValue(key, Integer.valueOf(kind[1]));
                    break;
                case "boolean":
                    view.model.setValue(key, Boolean.valueOf(kind[1]));
                    break;
                case "text":
                    view.model.setValue(key, kind.length > 1 ? kind[1] : null);
                    break;
                default:
                    throw new IllegalArgumentException(key);
            }
        }
        view.model.endInit();
        for (Plugin plugin : parameter.getFormConfig().getPlugins()) {
            if (plugin.isEnabled()) {
                view.addPlugin(plugin.getClassName());
            }
        }
        view.fire(plugin -> plugin.registerListener(new EventObject(view)));
        view.fire(plugin -> plugin.afterCreateNewData(new EventObject(view.model)));
        return view;
    }

    private void addPlugin(String className) {
        try {
            AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).newInstance();
            plugin.setView(this);
            plugins.add(plugin);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugin : plugins) {
            event.accept(plugin);
        }
    }

    public void doOperation(String operateKey) {
        fire(plugin -> plugin.beforeDoOperation(new BeforeDoOperationEventArgs(new FormOperate(operateKey))));
    }

    public void query() {
        ReportQueryParam queryParam = new ReportQueryParam();
        for (AbstractFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractReportFormPlugin && !((AbstractReportFormPlugin) plugin).verifyQuery(queryParam)) {
                return;
            }
        }
        fire(plugin -> {
            if (plugin instanceof AbstractReportFormPlugin) {
                ((AbstractReportFormPlugin) plugin).beforeQuery(queryParam);
            }
        });
    }

    public void answerConfirm(MessageBoxResult result) {
        confirmListener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(confirmListener.getCallBackId(), result));
    }

    public AbstractFormDataModel getModel() {
        return model;
    }

    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    public Map<String, String> getPageCache() {
        return pageCache;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public String getPageId() {
        return formShowParameter.getPageId();
    }

    public IFormView getParentView() {
        return parentView;
    }

    public IFormView getView(String pageId) {
        return VIEWS.get(pageId);
    }

    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        open(parameter, this);
    }

    public void activate() {
        activated = true;
    }

    public void sendFormAction(IFormView view) {
        formActions.add(view);
    }

    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    public void setVisible(Boolean show, String... keys) {
        for (String key : keys) {
            visible.put(key, show);
        }
    }

    public void showTipNotification(String tip) {
        tips.add(tip);
    }

    public void showMessage(String message) {
        messages.add(message);
    }

    /**
     * The message type is ignored here, and the title is joined to the text with a newline; the
     * platform instead shows a message box styled by that type.
     */
    public void showMessage(String title, String message, MessageTypes type) {
        messages.add(title + "\n" + message);
    }

    /**
     * The options are ignored, and only the latest listener is kept; the platform shows a confirm
     * box whose buttons the options choose.
     */
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirms.add(message);
        confirmListener = listener;
    }

    /**
     * Only records the URL; the platform has the client download the file at it.
     */
    public void download(String url) {
        downloads.add(url);
    }

    public void returnDataToParent(Object data) {
        returnData = data;
    }

    public void close() {
        closed = true;
        VIEWS.remove(getPageId());
        CloseCallBack callBack = formShowParameter.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), returnData));
        }
    }
}
