/*
 * Converts Base entities to and from JSF strings of the form "class name#id". getAsString builds
 * that key from the runtime class and id. getAsObject splits it, loads the class without
 * initializing it, checks it is a Base subtype and looks the row up through a BaseServiceImpl
 * taken from Cdi.
 */
package com.ralvanex.yam.jsf.converter;

import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.yam.model.Base;
import com.ralvanex.yam.service.BaseServiceImpl;

import java.lang.annotation.Annotation;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pass Base entities around inside the web client. 
 */
@FacesConverter(forClass = Base.class)
public class BaseConverter implements Converter {

    private static final Logger log = LoggerFactory.getLogger(BaseConverter.class);
    
    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) {

        // Any failure, such as a null value, unknown class, non-Base class or non-numeric id, is
        // logged and yields null.
        try {
            String[] expression = value.split("#");

            if(expression.length <= 1) {
                return null;
            }
            Class<? extends Base> clazz = Class.forName(expression[0], false, BaseConverter.class.getClassLoader())
                    .asSubclass(Base.class);
            
            return Cdi.get(BaseServiceImpl.class, new Annotation[0]).find(clazz, new Long(expression[1]));
        } catch (Exception ex) {
            log.error(ex.toString());
            return null;
        }
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value) {
        if (value != null) {
            Base base = (Base) value;
            // For example, a Folder with id 42 becomes "com.ralvanex.yam.model.dms.Folder#42".
            return String.valueOf(value.getClass().getName() + "#" + base.getId());
        }

        return null;
    }
}
