// Stand-in of the platform API: listens for clicks on a grid's links.
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent e);
}
