/*
 * Holds list cells, each DataElement being one column's text, fixed when it is built.
 */
package com.wellebex.main.hyqh.adapter;

/**
 * 行情列表的数据：一行由若干 DataElement（一列的显示文字）组成
 */
public class DataAdapter
{
    /**
     * 一列的显示文字
     */
    public static class DataElement
    {
        private String text;

        public DataElement(String text)
        {
            this.text = text;
        }

        public String getText()
        {
            return text;
        }
    }
}
