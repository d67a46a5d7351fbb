/*
 * Keyed store of record maps. put(Map) files each record under the value of its main-key field,
 * after passing it through filter, which subclasses override.
 */
package com.lorsanex.cloudread.common.dictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BaseDictionary extends HashMap
{
    protected String m_mainKey = "";
    protected ArrayList<String> m_keyList = new ArrayList<String>();
    public BaseDictionary()
    {
        initKeyList();
    }
    
    public void setMainKey( String key )
    {
        m_mainKey = key;
    }
    
    @Override
    public Object put( Object key, Object value )
    {
        return super.put( key, value );
    }
    
    /**
     * A record that lacks the main key is ignored and null is returned. Otherwise this returns
     * what HashMap.put gives for the replaced entry.
     */
    public Object put( Map value ) {
        if ( value.containsKey( m_mainKey) )
        {
            return super.put( value.get( m_mainKey ), filter( value ) );
        }
        else
        {
            return null;
        }        
    }
    
    public Object get( String key )
    {
        return super.get( key );
    }
    
    /**
     * Runs from the constructor, so an override executes before the body of any subclass
     * constructor.
     */
    protected void initKeyList()
    {
        m_keyList = new ArrayList<String>();
    }
    protected Map filter( Map value )
    {
        return value;
    }
}
