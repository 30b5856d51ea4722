/*
 * Holds a settings record as plain private fields, each read and written only through its own
 * getter and setter. No setter checks its argument, so null, negative or empty values are stored
 * as given. Until set, the int fields read 0, the flag reads false, and the String and array
 * fields read null.
 */
package LanneLin;

/**
 * The seventeen properties of a settings record, each with a getter and a setter.
 */
public class SettingsBase {
    private int kind;
    private boolean flag;
    private int limit;
    private String name;
    private String label;
    private String value;
    private String path;
    private int count;
    /**
     * getData returns this same array and setData stores the caller's array, not a copy, so
     * changing the returned bytes changes the record's data too.
     */
    private byte[] data;
    private String text;
    private int code;
    private String format;
    private String source;
    private String target;
    private int mode;
    private int state;
    private String options;

    /**
     * The accessors are independent: setting one field never touches another, so a record can be
     * filled in any order.
     */
    public int getKind() { return kind; }
    public void setKind(int kind) { this.kind = kind; }
    public boolean getFlag() { return flag; }
    public void setFlag(boolean flag) { this.flag = flag; }
    public int getLimit() { return limit; }
    public void setLimit(int limit) { this.limit = limit; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getFormat() { return format; }
    public void setFormat(String format) { this.format = format; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getTarget() { return target; }
    public void setTarget(String target) { this.target = target; }
    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public String getOptions() { return options; }
    public void setOptions(String options) { this.options = options; }
}
