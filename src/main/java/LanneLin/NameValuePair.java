/*
 * Holds a named entry: name and description are set only by the constructor, while value and flag
 * can change later and start as null and false.
 */
package LanneLin;

class NameValuePair {
    private String name;
    private String value;
    private String description;
    private boolean flag;



    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }


    public void setValue(String value) {
        this.value = value;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public NameValuePair(String name, String description) {
        this.name = name;
        this.description = description;
    }
}
