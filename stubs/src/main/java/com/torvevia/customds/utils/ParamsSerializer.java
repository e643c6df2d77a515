/* Stand-in for the host program's SDK, which cannot be had: only the members the plug-in calls. */
package com.torvevia.customds.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns nested parameter maps into flat string maps the host can store, and back. A String leaf at
 * path a, b, c has the key "a#%pm*b#%pm*c#%pv*"; item i of a list at path a, b has the path
 * "a#%pm*b#%pl*i". Empty strings are left out both ways.
 */
public class ParamsSerializer
{
    private static final String MAP_SEPARATOR = "#%pm*";
    private static final String LIST_SEPARATOR = "#%pl*";
    private static final String VALUE_END = "#%pv*";

    public static Map<String, String> serialize(Map<String, Object> params)
    {
        Map<String, String> flat = new HashMap<String, String>();
        if (params != null)
        {
            for (Map.Entry<String, Object> entry : params.entrySet())
            {
                flatten(entry.getKey(), entry.getValue(), flat);
            }
        }
        return flat;
    }

    private static void flatten(String path, Object value, Map<String, String> flat)
    {
        if (value instanceof Map<?, ?>)
        {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
            {
                flatten(path + MAP_SEPARATOR + entry.getKey(), entry.getValue(), flat);
            }
        }
        else if (value instanceof List<?>)
        {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++)
            {
                flatten(path + LIST_SEPARATOR + i, list.get(i), flat);
            }
        }
        else if (value != null && value.toString().length() > 0)
        {
            flat.put(path + VALUE_END, value.toString());
        }
    }

    public static Map<String, Object> deserialize(Map<String, String> flat)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        if (flat == null)
        {
            return params;
        }
        for (Map.Entry<String, String> entry : flat.entrySet())
        {
            String value = entry.getValue();
            if (value == null || value.length() == 0)
            {
                continue;
            }
            String key = entry.getKey();
            if (key.endsWith(VALUE_END))
            {
                key = key.substring(0, key.length() - VALUE_END.length());
            }
            put(params, key, value);
        }
        return params;
    }

    /** Walks the key's segments from the root, creating the maps and lists on the way. */
    private static void put(Map<String, Object> root, String key, String value)
    {
        List<Object> steps = new ArrayList<Object>();
        List<Boolean> listChild = new ArrayList<Boolean>();
        int pos = 0;
        boolean isIndex = false;
        while (true)
        {
            int map = key.indexOf(MAP_SEPARATOR, pos);
            int list = key.indexOf(LIST_SEPARATOR, pos);
            int next = map < 0 ? list : (list < 0 ? map : Math.min(map, list));
            String segment = next < 0 ? key.substring(pos) : key.substring(pos, next);
            steps.add(isIndex ? (Object) Integer.valueOf(segment) : segment);
            if (next < 0)
            {
                break;
            }
            isIndex = next == list;
            listChild.add(isIndex);
            pos = next + MAP_SEPARATOR.length();
        }
        Object container = root;
        for (int i = 0; i < steps.size() - 1; i++)
        {
            Object child = get(container, steps.get(i));
            if (child == null)
            {
                child = listChild.get(i) ? new ArrayList<Object>() : new HashMap<String, Object>();
                set(container, steps.get(i), child);
            }
            container = child;
        }
        set(container, steps.get(steps.size() - 1), value);
    }

    private static Object get(Object container, Object key)
    {
        if (container instanceof List<?>)
        {
            List<?> list = (List<?>) container;
            int index = (Integer) key;
            return index < list.size() ? list.get(index) : null;
        }
        return ((Map<?, ?>) container).get(key);
    }

    @SuppressWarnings("unchecked")
    private static void set(Object container, Object key, Object value)
    {
        if (container instanceof List<?>)
        {
            List<Object> list = (List<Object>) container;
            int index = (Integer) key;
            while (list.size() <= index)
            {
                list.add(null);
            }
            list.set(index, value);
        }
        else
        {
            ((Map<String, Object>) container).put((String) key, value);
        }
    }
}
