/*
 * A map of text settings whose typed getters turn the stored string into a double, int or boolean.
 * When the key is absent, or a number fails to parse, they return the caller's default. Values go
 * in through put as their String.valueOf text. insert and addDefaults fill only keys not yet
 * present, so entries already set win over defaults. The builder fills one map through chained
 * puts and build returns that same map.
 */
package me.lorvinia.biospheres.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A map of string properties with typed getters.<br>
 * This class also contains several helper methods to ease initialization of this map.
 */
public class PropertyMap extends HashMap<String, String> {

	private static final long serialVersionUID = -8112044042961249091L;
	
	public String get( Object key, String def ) {
		final String val = get( key );
		return val == null ? def : val;
	}
	
	public double get( Object key, double def ) {
		final String val = get( key );
		try {
			return val == null ? def : Double.parseDouble( val );
		} catch( NumberFormatException ex ) {
			System.err.println( "[Biospheres] Invalid value for " + key + " (" + val + "), defaulting to " + def );
			return def;
		}
	}
	
	public int get( Object key, int def ) {
		final String val = get( key );
		try {
			return val == null ? def : Integer.parseInt( val );
		} catch( NumberFormatException ex ) {
			System.err.println( "[Biospheres] Invalid value for " + key + " (" + val + "), defaulting to " + def );
			return def;
		}
	}
	
	public boolean get( Object key, boolean def ) {
		final String val = get( key );
		// Boolean.parseBoolean gives false for any text other than "true" in any case, so a
		// malformed value yields false, not def.
		return val == null ? def : Boolean.parseBoolean( val );
	}
	
	public String put( String key, Object value ) {
		return super.put( key, String.valueOf( value ) );
	}
	
	public boolean insert( String key, Object value ) {
		if( !containsKey( key ) ) {
			this.put( key, value );
			return true;
		}
		return false;
	}
	
	public void addDefaults( Map<String, ?> map ) {
		for( Map.Entry<String, ?> entry : map.entrySet() ) {
			insert( entry.getKey(), entry.getValue() );
		}
	}
	
	public static Builder builder() {
		return new Builder();
	}
	
	public static class Builder {
		
		private final PropertyMap map = new PropertyMap();
		
		private Builder() {
		}
		
		public Builder put( String key, Object val ) {
			map.put( key, val );
			return this;
		}
		
		public PropertyMap build() {
			return map;
		}
	}
}
