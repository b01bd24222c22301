/*
 * Renders a date input as a month drop-down plus day and year text fields, and rebuilds a Date
 * from them on postback. decode copies the three request parameters onto the DateComponent and
 * sets a placeholder submitted value, which makes JSF call getConvertedValue. getConvertedValue
 * builds the Date from the stored strings through a non-lenient Calendar. encodeBegin shows those
 * stored parts again when they convert, and otherwise shows the component value. Field names are
 * the client id plus _month, _day and _year, and decoding and encoding must agree on them.
 */
package com.lorrevan.jsf.renderer;

import com.lorrevan.jsf.DateComponent;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.ConverterException;
import javax.faces.model.SelectItem;
import javax.faces.render.Renderer;

public class DateComponentRenderer extends Renderer {

    /**
     * A missing parameter stores null, which later fails in Integer.parseInt. The placeholder
     * string only makes the submitted value non-null so that JSF runs conversion; the real parts
     * live on the component.
     */
    public void decode(FacesContext context, UIComponent component) {
        String clientId = component.getClientId(context);
        Map paramValues = context.getExternalContext().getRequestParameterMap();
        DateComponent dc = (DateComponent) component;
        dc.setYear((String) paramValues.get(clientId + "_year"));
        dc.setMonth((String) paramValues.get(clientId + "_month"));
        dc.setDay((String) paramValues.get(clientId + "_day"));
        ((UIInput)component).setSubmittedValue("submitted");
    }

    private Date getDateFromStrings(String y, String m, String d) {
        int yint = Integer.parseInt(y);
        int mint = Integer.parseInt(m);
        int dint = Integer.parseInt(d);
        return getDateFromYMD(yint, mint, dint);
    }

    /**
     * The submittedValue argument is ignored. NumberFormatException from parseInt is an
     * IllegalArgumentException, and so is the non-lenient Calendar error. Year text such as "abc"
     * and day 0 therefore both surface as a ConverterException.
     */
    public Object getConvertedValue(FacesContext context, UIComponent component, Object submittedValue) {
        DateComponent dc = (DateComponent) component;
        String year = dc.getYear();
        String month = dc.getMonth();
        String day = dc.getDay();
        try {
            return getDateFromStrings(year, month, day);
        } catch (IllegalArgumentException e) {
            throw new ConverterException(e);
        }
    }

    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        if (!component.isRendered()) {
            return;
        }
        Date date = null;
        // After a postback, redisplay the parts the user typed rather than the model value. With
        // no submitted value, or parts that do not convert, the model value is shown, and a non-Date
        // value falls back to today.
        if (((DateComponent) component).getSubmittedValue() != null) {
            try {
                // Passing null works because getConvertedValue reads the parts from the component,
                // not from this argument.
                date = (Date) getConvertedValue(context, component, null);
            } catch (ConverterException e) {
            }
        }
        if (date == null) {
            Object value = ((UIInput) component).getValue();
            date = (value instanceof Date) ? (Date) value : new Date();
        }

        String clientId = component.getClientId(context);
        ResponseWriter out = context.getResponseWriter();

        List items = getMonths();

        out.startElement("select", component);
        out.writeAttribute("name", clientId + "_month", "id");

        Iterator i = items.iterator();
        // Calendar.MONTH is zero-based, matching the option values 0 to 11, so a date in January
        // selects the option with value 0.
        int monthSelected = getFieldFromDate(date, Calendar.MONTH);
        while (i.hasNext()) {
            SelectItem si = (SelectItem) i.next();
            Integer value = (Integer) si.getValue();
            String label = (String) si.getLabel();
            out.startElement("option", component);
            out.writeAttribute("value", value, null);
            if (value.intValue() == monthSelected) {
                out.writeAttribute("selected", "selected", null);
            }
            out.writeText(label, null);
            out.endElement("option");
        }
        out.endElement("select");

        // day
        out.startElement("input", component);
        // The name matches what decode reads, so the typed day comes back under the client id plus
        // _day.
        out.writeAttribute("name", clientId + "_day", null);
        out.writeAttribute("size", "2", null);
        out.writeAttribute("maxLength", "4", null);
        out.writeAttribute("value", getFieldFromDate(date, Calendar.DAY_OF_MONTH) + "", null);
        out.endElement("input");

        // year
        out.startElement("input", component);
        out.writeAttribute("name", clientId + "_year", null);
        // for field width
        out.writeAttribute("size", "4", null);
        out.writeAttribute("maxLength", "4", null);
        out.writeAttribute("value", getFieldFromDate(date, Calendar.YEAR) + "", null);
        out.endElement("input");
    }

    /**
     * Month names come from the default locale. The array from getMonths can hold a thirteenth,
     * empty entry, so only indices 0 to 11 are used.
     */
    private List getMonths() {
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        List items = new ArrayList();
        for (int i = 0; i < 12; i++) {
            Integer key = new Integer(i);
            String label = months[i];
            items.add(new SelectItem(key, label));
        }
        return items;
    }

    /**
     * Calendar is lenient by default, so leniency is turned off here. Day 31 with month 1, or day 0,
     * makes getTime throw IllegalArgumentException.
     */
    private Date getDateFromYMD(int y, int m, int d) {
        Calendar cal = Calendar.getInstance();
        cal.setLenient(false);
        cal.set(y, m, d, 0, 0, 0);
        // The six-field set leaves the milliseconds of the current time in place; clearing them
        // makes equal parts give equal Dates.
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Reads one field in the default time zone, which is the same zone getDateFromYMD builds in.
     */
    private int getFieldFromDate(Date d, int field) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        return cal.get(field);
    }
}
