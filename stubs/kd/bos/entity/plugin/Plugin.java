// Stand-in of the platform API: a plug-in bound to a form by its class name.
package kd.bos.entity.plugin;

public class Plugin {
    private String className;
    private boolean enabled;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
