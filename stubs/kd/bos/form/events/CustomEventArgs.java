// Stand-in of the platform API: an event sent by a custom control.
package kd.bos.form.events;

public class CustomEventArgs {
    private final String eventName;
    private final String eventArgs;

    public CustomEventArgs(String eventName, String eventArgs) {
        this.eventName = eventName;
        this.eventArgs = eventArgs;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventArgs() {
        return eventArgs;
    }
}
