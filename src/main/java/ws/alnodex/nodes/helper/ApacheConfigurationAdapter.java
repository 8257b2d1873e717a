/*
 * Lets code written against the Apache Commons Configuration interface read and write entries of
 * an Eclipse IPreferenceStore. Reads go straight to the store's typed getters. The overloads that
 * take a default call the one-argument getter and return the default whenever the stored value is
 * false, zero or the empty string. Writes pick the store's setter from the value's runtime type.
 * Members with no matching store operation (subsets, key listing, clearing, byte, short,
 * big-number, list and array access) throw UnsupportedOperationException.
 */
package ws.alnodex.nodes.helper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.configuration.Configuration;
import org.eclipse.jface.preference.IPreferenceStore;

public class ApacheConfigurationAdapter implements Configuration {

	/**
	 * Target of every delegated read and write; the constructor guarantees it is non-null.
	 */
	private final IPreferenceStore prefStore;

	public ApacheConfigurationAdapter(IPreferenceStore prefStore) {
		// Rejecting null here lets every other method call the store without a null check.
		if (prefStore == null) {
			throw new IllegalArgumentException("Parameter must not be null.");
		}

		this.prefStore = prefStore;
	}

	@Override
	public Configuration subset(String prefix) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isEmpty() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean containsKey(String key) {
		return prefStore.contains(key);
	}

	@Override
	public void addProperty(String key, Object value) {
		// The store keeps one value per key, so adding only works for a key the store does not
		// already contain.
		if (containsKey(key)) {
			throw new UnsupportedOperationException("Property \"" + key
					+ "\" already exists; IPreferenceStore does not allow multiple values.");
		} else {
			setProperty(key, value);
		}
	}

	@Override
	public void setProperty(String key, Object value) {
		// Boolean, Double, Float, Integer, Long and String go to the matching store setter; any
		// other type throws IllegalArgumentException, and a null value reaches the else branch,
		// where value.getClass() throws NullPointerException.
		if (value instanceof Boolean) {
			prefStore.setValue(key, (Boolean) value);
		} else if (value instanceof Double) {
			prefStore.setValue(key, (Double) value);
		} else if (value instanceof Float) {
			prefStore.setValue(key, (Float) value);
		} else if (value instanceof Integer) {
			prefStore.setValue(key, (Integer) value);
		} else if (value instanceof Long) {
			prefStore.setValue(key, (Long) value);
		} else if (value instanceof String) {
			prefStore.setValue(key, (String) value);
		} else {
			throw new IllegalArgumentException("Type \"" + value.getClass().getName() + "\" is not supported.");
		}
	}

	@Override
	public void clearProperty(String key) {
		// The key is reset to the store's default value rather than removed.
		prefStore.setToDefault(key);
	}

	@Override
	public void clear() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getProperty(String key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Iterator<String> getKeys(String prefix) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Iterator<String> getKeys() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Properties getProperties(String key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean getBoolean(String key) {
		return prefStore.getBoolean(key);
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		// Boxes the primitive default and routes through the Boolean overload, so both overloads
		// follow one rule.
		return getBoolean(key, Boolean.valueOf(defaultValue));
	}

	@Override
	public Boolean getBoolean(String key, Boolean defaultValue) {
		Boolean value = getBoolean(key);
		// A stored false cannot be told apart from an unset key, so false is replaced: with a
		// stored false and a default of true, the result is true. A stored true is always
		// returned.
		if (!value) {
			value = defaultValue;
		}
		return value;
	}

	@Override
	public byte getByte(String key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public byte getByte(String key, byte defaultValue) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Byte getByte(String key, Byte defaultValue) {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getDouble(String key) {
		return prefStore.getDouble(key);
	}

	@Override
	public double getDouble(String key, double defaultValue) {
		return getDouble(key, Double.valueOf(defaultValue));
	}

	@Override
	public Double getDouble(String key, Double defaultValue) {
		Double value = getDouble(key);
		// Zero counts as unset: with a stored 0.0 and a default of 2.5, the result is 2.5, and any
		// non-zero stored value is returned unchanged.
		if (value == 0) {
			value = defaultValue;
		}
		return value;
	}

	@Override
	public float getFloat(String key) {
		return prefStore.getFloat(key);
	}

	@Override
	public float getFloat(String key, float defaultValue) {
		return getFloat(key, Float.valueOf(defaultValue));
	}

	@Override
	public Float getFloat(String key, Float defaultValue) {
		Float value = getFloat(key);
		// Same zero-means-unset rule as for doubles.
		if (value == 0) {
			value = defaultValue;
		}
		return value;
	}

	@Override
	public int getInt(String key) {
		return prefStore.getInt(key);
	}

	@Override
	public int getInt(String key, int defaultValue) {
		// Delegates to getInteger so the int and Integer variants share the zero rule; the result
		// is unboxed on return.
		return getInteger(key, defaultValue);
	}

	@Override
	public Integer getInteger(String key, Integer defaultValue) {
		Integer value = getInt(key);
		// With a stored 0 and a default of 7, the result is 7.
		if (value == 0) {
			value = defaultValue;
		}
		return value;
	}

	@Override
	public long getLong(String key) {
		return prefStore.getLong(key);
	}

	@Override
	public long getLong(String key, long defaultValue) {
		return getLong(key, Long.valueOf(defaultValue));
	}

	@Override
	public Long getLong(String key, Long defaultValue) {
		Long value = getLong(key);
		// Same zero-means-unset rule; a stored 0L yields the given default.
		if (value == 0) {
			value = defaultValue;
		}
		return value;
	}

	@Override
	public short getShort(String key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public short getShort(String key, short defaultValue) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Short getShort(String key, Short defaultValue) {
		throw new UnsupportedOperationException();
	}

	@Override
	public BigDecimal getBigDecimal(String key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public BigDecimal getBigDecimal(String key, BigDecimal defaultValue) {
		throw new UnsupportedOperationException();
	}

	@Override
	public BigInteger getBigInteger(String key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public BigInteger getBigInteger(String key, BigInteger defaultValue) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getString(String key) {
		return prefStore.getString(key);
	}

	@Override
	public String getString(String key, String defaultValue) {
		String value = getString(key);
		// The empty string counts as unset, so a stored "" returns the default.
		if (value.equals("")) {
			value = defaultValue;
		}
		return value;
	}

	@Override
	public String[] getStringArray(String key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Object> getList(String key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Object> getList(String key, List<?> defaultValue) {
		throw new UnsupportedOperationException();
	}

}
