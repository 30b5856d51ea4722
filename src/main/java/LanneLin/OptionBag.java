package LanneLin;

import java.util.HashMap;

/**
 * Holds a named option map with a detail string and an enabled flag; detail starts empty and
 * enabled starts false.
 */
class OptionBag {

    /**
     * A null name reads as an empty string.
     */
    public String getName() {
        return name == null ? "" : name;
    }

    /**
     * Returns the map held, not a copy.
     */
    public HashMap<String,String> getOptions() {
        return options;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private String name;
    private String detail;
    private boolean enabled;
    private  HashMap<String,String> options;

    public OptionBag(String name,HashMap<String,String> options){
        this.name = name;
        this.options = options;
        this.detail = "";
    }
}
