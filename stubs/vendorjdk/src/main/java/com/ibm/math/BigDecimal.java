package com.ibm.math;

/**
 * Stand-in for the vendor JDK's decimal class com.ibm.math.BigDecimal (not served by any
 * registry): a decimal value compared by value, handing on to java.math.BigDecimal.
 */
public class BigDecimal
{
    private final java.math.BigDecimal value;

    public BigDecimal(String value)
    {
        this.value = new java.math.BigDecimal(value);
    }

    public int compareTo(Object other)
    {
        return value.compareTo(((BigDecimal) other).value);
    }
}
