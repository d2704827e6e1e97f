// Stand-in of the platform API: a custom control; fireEvent is the host's call for an event it sends.
package kd.bos.ext.form.control;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.CustomEventArgs;

public class CustomControl extends Control {
    private Object data;

    public CustomControl(String key, IFormView view) {
        super(key, view);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void fireEvent(String eventName, String eventArgs) {
        view.fire(plugin -> plugin.customEvent(new CustomEventArgs(eventName, eventArgs)));
    }
}
