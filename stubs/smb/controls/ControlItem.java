/*
 * Stand-in for the outside smb.controls.ControlItem, which can't be had here: a named control
 * item, with only the name that the app reads.
 */
package smb.controls;

public class ControlItem {
    public String name;

    public ControlItem(String name) {
        this.name = name;
    }
}
