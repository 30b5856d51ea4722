/*
 * SettingsBase subclass whose clone builds a new instance and copies each property through its
 * getter and setter, without calling super.clone.
 */
package LanneLin;

public class SettingsCopy extends SettingsBase {

	@Override
	public Object clone() throws CloneNotSupportedException {
		SettingsCopy copy = new SettingsCopy();
		copy.setKind(getKind());
		copy.setFlag(getFlag());
		copy.setLimit(getLimit());
		copy.setName(getName());
		copy.setLabel(getLabel());
		copy.setValue(getValue());
		copy.setPath(getPath());
		copy.setCount(getCount());
		// Only data goes through ArrayUtil.copy before it is set.
		copy.setData(ArrayUtil.copy(getData()));
		copy.setText(getText());
		copy.setCode(getCode());
		copy.setFormat(getFormat());
		copy.setSource(getSource());
		copy.setTarget(getTarget());
		copy.setMode(getMode());
		copy.setState(getState());
		copy.setOptions(getOptions());
		return copy;
	}
}
