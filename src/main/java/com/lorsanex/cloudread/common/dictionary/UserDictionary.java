/*
 * Narrows the base dictionary to user records by copying only five known fields into a new map
 * before it is stored.
 */
package com.lorsanex.cloudread.common.dictionary;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UserDictionary extends BaseDictionary
{
    /**
     * Called from the BaseDictionary constructor. It appends to the list that the field's
     * initializer has already created.
     */
    protected void initKeyList()
    {
        m_keyList.add( "userId" );
        m_keyList.add( "nickName" );
        m_keyList.add( "loginName" );
        m_keyList.add( "avatar50" );
        m_keyList.add( "userType" );
    }
    
    protected Map filter( Map value )
    {
        Map result = new HashMap();
        Iterator it = m_keyList.iterator();
        while(it.hasNext()) {
            String key = (String)it.next();
            if (value.containsKey( key ))
            {
                result.put( key, value.get( key ) );
            }
        }
        return result;
    }
}
