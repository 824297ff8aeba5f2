/*
 * Serializable holder of two integer ids and a name, without accessors.
 */
package cn.gov.dalsaza.volunteer.bean;

import java.io.Serializable;

public class TreeInfo implements Serializable {
    private int typeid;
    private int catid;
    private String name;
}
