/*
 * Checks HttpParam's query string: empty and null values are dropped, other values are UTF-8 form
 * encoded, and a value with an at sign is passed as is.
 */
package com.galtania.xxsgz.rastar_egret.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

public class HttpParamTest {

    @Test
    public void queryDropsEmptyValuesEncodesUtf8AndPassesAtThrough() {
        HttpParam param = new HttpParam();
        param.addHeader("header", "1");
        param.addParam("name", "a b&c");
        param.addParam("empty", "");
        param.addParam("none", null);
        param.addParam("mail", "x y@z");
        param.addParam("中", "文");
        param.addParam("level", 10);
        // Pairs are compared as a set, so their order does not matter; the header does not appear
        // in the query.
        assertEquals(new HashSet<>(Arrays.asList("name=a+b%26c", "mail=x y@z", "%E4%B8%AD=%E6%96%87", "level=10")),
                new HashSet<>(Arrays.asList(param.getQueryString().split("&"))));
    }
}
