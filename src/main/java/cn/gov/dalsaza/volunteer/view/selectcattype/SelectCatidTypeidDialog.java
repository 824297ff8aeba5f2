/*
 * Declares a class with no fields, constructors or methods.
 */
package cn.gov.dalsaza.volunteer.view.selectcattype;

public class SelectCatidTypeidDialog {
}
