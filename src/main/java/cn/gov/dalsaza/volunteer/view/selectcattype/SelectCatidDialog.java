/*
 * Lets the user pick a category through up to two list dialogs and reports its name and numeric id
 * to a listener. show lists three top-level entries: the third reports id 14 directly, and the
 * first two open a second list through showChild, whose items map by position to ids 15 to 19 or
 * 20 to 25. getLabel turns such an id back into its name.
 */
package cn.gov.dalsaza.volunteer.view.selectcattype;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SelectCatidDialog {

	private Context context;
	private OnChoseListener mOnChoseListener;
	public SelectCatidDialog(Context context){
		this.context = context;
	}
	
	public void show(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle("请选择栏目");
    	final String[] names = {"项目化公益","随手公益","其它公益"};
    	builder.setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(which == 2){
					if (mOnChoseListener !=null)mOnChoseListener.onChose("其它公益",14);
				}else{
					showChild(which);
				}
				// Dismisses the parent dialog after showChild has already opened the second list.
				dialog.dismiss();
			}
		});
    	builder.show();
	}
	private void showChild(final int idx){
		if(idx==0){//项目化公益   (15-19)
        	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        	builder.setTitle("请选择栏目");
        	final String[] names = {"环境保护类","平安守护类","便民服务类","敬老助残类","青少年服务类"};
        	builder.setItems(names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The id is 15 plus the position, so 便民服务类 at position 2 reports 17.
					if (mOnChoseListener !=null)mOnChoseListener.onChose(names[which], 15+which);
					dialog.dismiss();
				}
			});
        	builder.show();
		}else if(idx==1){
        	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        	builder.setTitle("请选择栏目");
        	final String[] names = {"文明礼仪类","环境保护类","平安守护类","敬老助残类","扶贫帮困类","便民服务类"};
        	builder.setItems(names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The id is 20 plus the position, so 环境保护类 here reports 21, while the same
					// name in the first list reports 16.
					if (mOnChoseListener !=null)mOnChoseListener.onChose(names[which], 20+which);
					dialog.dismiss();
				}
			});
        	builder.show();
		}
	}
	
	/**
	 * Inverts the ids produced above: 17 gives names[2]; any id other than 14 or 15 to 25 returns
	 * an empty label.
	 */
	public static String getLabel(int catid){
		String label = "";
		if(catid==14)label = "其它公益";
		if(catid>=15 && catid<=19){
			String[] names = {"环境保护类","平安守护类","便民服务类","敬老助残类","青少年服务类"};
			label = names[catid-15];
		}
		if(catid>=20 && catid<=25){
			String[] names = {"文明礼仪类","环境保护类","平安守护类","敬老助残类","扶贫帮困类","便民服务类"};
			label = names[catid-20];
		}
		return label;
	}

	
	/**
	 * 设置栏目选择回调
	 * @param listener
	 */
	public void setOnChoseListener(OnChoseListener listener) {
		mOnChoseListener = listener;
	}
	
	/**
	 * 栏目选择回调
	 *
	 */
	public static interface OnChoseListener{
		/**
		 * 栏目选择回调
		 */
		void onChose(String name,int catid);
	}
}
