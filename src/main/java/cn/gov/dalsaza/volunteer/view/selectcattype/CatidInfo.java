/*
 * Holds a single private name string and declares no methods.
 */
package cn.gov.dalsaza.volunteer.view.selectcattype;

public class CatidInfo {

	private String name;
}
