/*
 * Declares two methods that each take a single View and return nothing.
 */
package cn.gov.dalsaza.volunteer.view.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);
	
	public void setEmptyViewInternal(View emptyView);
	
}
