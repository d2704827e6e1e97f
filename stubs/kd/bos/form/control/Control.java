// Stand-in of the platform API: a control of a form; click() is the host's call for a user's click.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;

public class Control {
    private final String key;
    protected final IFormView view;
    private final List<AbstractFormPlugin> clickListeners = new ArrayList<>();

    public Control(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public void addClickListener(AbstractFormPlugin plugin) {
        clickListeners.add(plugin);
    }

    public void click() {
        for (AbstractFormPlugin plugin : clickListeners) {
            plugin.click(new EventObject(this));
        }
    }
}
