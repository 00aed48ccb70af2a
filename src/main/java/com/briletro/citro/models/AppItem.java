/*
 * Plain holder for one app choice: a package name, a label and a checked flag that the chooser
 * list reads and updates.
 */
package com.briletro.citro.models;

public class AppItem {

    public String                   label;
    public String                   packageName;

    private boolean                 checked;

    /**
     * Note the argument order: package name first, then label.
     */
    public AppItem(String packageName, String label, boolean checked) {

        this.label = label;
        this.packageName = packageName;

        setChecked(checked);
    }

    public boolean getChecked() {

        return this.checked;
    }

    public void setChecked(boolean checked) {

        this.checked = checked;
    }

    public String getLabel() {

        return this.label;
    }

    public String getPackageName() {

        return this.packageName;
    }
}
