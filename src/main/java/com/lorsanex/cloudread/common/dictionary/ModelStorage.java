/*
 * Holds one shared ModelStorage whose UserDictionary indexes user records by their userId field,
 * keeping only the listed fields. putList feeds each element of a list through putUser.
 */
package com.lorsanex.cloudread.common.dictionary;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ModelStorage
{
    public static ModelStorage m_instance = null;
    
    private UserDictionary m_users = null;
    
    private BaseDictionary m_news = null;
    
    public ModelStorage(){
        init();
    }
    
    /**
     * Synchronized so that concurrent first callers cannot both create an instance.
     */
    public synchronized static ModelStorage getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new ModelStorage();
        }
     
        return m_instance;
    }
    
    public void init()
    {
        m_users = new UserDictionary();
        m_users.setMainKey( "userId" );
        m_news = new BaseDictionary();

    }
    
    public Object getUser( String user_id )
    {
        return m_users.containsKey( user_id ) ? m_users.get( user_id ) : null;
    }
    
    /**
     * data must be a Map, or the cast throws ClassCastException. Maps without a userId are
     * dropped.
     */
    public void putUser( Object data ){
        m_users.put( (Map)data );
    }
    
    public void putList( List datas )
    {
        Iterator it = datas.iterator();
        while(it.hasNext())
        {
            Object newUser = it.next(); 
            putUser( newUser );
        }
    }
    

}
