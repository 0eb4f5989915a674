/*
 * Serializable holder pairing one cookie string with a list of cookie strings.
 */
package cn.edu.evmenex.career.base.util.model;

import java.io.Serializable;
import java.util.List;

public class CookieModel implements Serializable {
    public String cookie;
    public List<String> cookies;
}
