/*
 * Shows diary categories as a grid of three cells per row, each with its diary count, followed by
 * a final "add" cell that opens AddCategoryActivity. refreshCategory rebuilds the whole grid and
 * collects each category's manage view in deleteViews. The external manage label toggles between
 * "管理" and "完成", and setDeleteViews shows or hides those views to match. Deleting a category
 * removes it on the server first and only then deletes its diaries and the category locally.
 * Tapping a category cell switches the current category and tells the registered
 * ICategoryListener.
 */
package com.dramevik.diary.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.dramevik.diary.category.AddCategoryActivity;
import com.dramevik.diary.category.CategoryServer;
import com.dramevik.diary.category.DiaryCategoryManagerCenter;
import com.dramevik.diary.common.Constants;
import com.dramevik.diary.module.diary.DiaryCategoryModel;
import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.topic.R;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.listener.ILoginListener;
import com.quavatra.base.util.ToastTool;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DiaryCategoryView extends LinearLayout implements View.OnClickListener,ILoginListener {
    
    
    private TextView text;
    private LinearLayout container;
    
    private int sumOfDiary;
    private TextView manage;
    
    /**
     * Holds one manage view per category cell. It is cleared and refilled on every
     * refreshCategory, so its size equals the category count.
     */
    private List<View> deleteViews=new ArrayList<View>();
    
    private OnClickListener manageListener=new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
            // Edit mode is entered only when at least one category exists. Leaving edit mode is
            // always allowed.
            if(manage.getText().toString().equals("管理")){
                if(deleteViews.size()==0){
                    ToastTool.showToast("没有可编辑账本");
                    return;
                }
                manage.setText("完成");
            }else{
                manage.setText("管理");
            }

            setDeleteViews();
            
        }
    };
    private OnClickListener deleteListener=new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            final DiaryCategoryModel model=(DiaryCategoryModel)v.getTag();
            showProgressDialog("正在删除...");
            // The local rows are touched only after the server reports success, so a failed delete
            // leaves local data as it was and shows the error text.
            CategoryServer.deleteAccount(model, new SaveCallback() {
                
                @Override
                public void done(AVException exception) {
                    closeProgressDialog();
                    if(exception==null){
                        // Diaries in the category are deleted before the category itself, since
                        // they are matched by their category column.
                        DeleteBuilder<BaseOrmModel, Integer> deleteBuilder = CommDao.deleteBuilder(DiaryModel.class);
                        try {
                            deleteBuilder.where().eq("category", model);
                            deleteBuilder.delete();
                        } catch (SQLException e) {
                        	e.printStackTrace();
                        }
                        CommDao.deleteModel(model);
                        refreshCategory();
                        // The grid is rebuilt after a delete, so edit mode is set again and the
                        // new manage views are shown, letting the user keep deleting.
                        manage.setText("完成");
                        for(int pos=0;pos<deleteViews.size();pos++){
                            deleteViews.get(pos).setVisibility(View.VISIBLE);
                        }
                    }else{
                    	ToastTool.showToast(exception.getMessage());
                    }
                    
                }
            });
        }
    };
    
    private OnClickListener modifyCategoryListener=new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Intent intent=new Intent();
            intent.setClass(getContext(), AddCategoryActivity.class);
            intent.putExtra("category", (DiaryCategoryModel)v.getTag());
            getContext().startActivity(intent);
        }
    };
    
    
    
    /**
     * Edit mode is read from the label text, so the label must be set before this runs. Without a
     * label, nothing changes.
     */
    private void setDeleteViews(){
        if(manage==null)return;
        if(manage.getText().toString().equals("完成")){
            for(int pos=0;pos<deleteViews.size();pos++){
                deleteViews.get(pos).setVisibility(View.VISIBLE);
            }
        }else{
            for(int pos=0;pos<deleteViews.size();pos++){
                deleteViews.get(pos).setVisibility(View.INVISIBLE);
            }
        }
    }
    
    
    public DiaryCategoryView(Context context){
        super(context);
        
        // The static instance always points at the most recently built view.
        instance=this;
        LayoutInflater.from(context).inflate(R.layout.category_view, this);
        text = (TextView) findViewById(R.id.text);
        // The header shows the count of all diaries, whatever their category.
        sumOfDiary = (int)CommDao.queryCount(DiaryModel.class);
        text.setText("共"+sumOfDiary+"篇");
        container=(LinearLayout)findViewById(R.id.container);
        
        refreshCategory();
        
    }
    
    /**
     * Applies the current label state at once, because the grid may already have been built by the
     * constructor.
     */
    public void setManageTextView(TextView manage){
        this.manage=manage;
        manage.setOnClickListener(manageListener);
        setDeleteViews();
    }
    
    public static DiaryCategoryView instance;
    
    public void refreshCategory(){
        container.removeAllViews();
        deleteViews.clear();
        List<DiaryCategoryModel> accounts = DiaryCategoryManagerCenter.getAllAccount();
        // Cells are categories plus one "add" cell, rounded up to whole rows. With 4 categories
        // there are 5 cells and 2 rows: row two holds category 3, the add cell at position 4, and
        // an empty third slot.
        int rows=accounts.size()+1;
        rows/=3;
        int temp=(accounts.size()+1)%3;
        if(temp!=0)rows++;
        
        int pos=0;
        for(int i=0;i<rows;i++){
            View v = LayoutInflater.from(getContext()).inflate(R.layout.category_view_item, null);
            container.addView(v);
            TextView name1 = (TextView)v.findViewById(R.id.name1);
            TextView sum1 = (TextView)v.findViewById(R.id.sum1);
            View select1=v.findViewById(R.id.select1);
            // The first slot of each row starts at a multiple of three that is never above the
            // category count, so it is either a category or the add cell, never empty.
            DiaryCategoryModel current=null;
            if(accounts.size()>pos){
                current=accounts.get(pos);
            }
            setAccount(pos,name1,sum1,select1,v.findViewById(R.id.manage_item1), current,accounts.size());
            pos++;
            
            
            TextView name2 = (TextView)v.findViewById(R.id.name2);
            TextView sum2 = (TextView)v.findViewById(R.id.sum2);
            View select2=v.findViewById(R.id.select2);
            if(accounts.size()>pos){
            	current=accounts.get(pos);
            	setAccount(pos,name2,sum2,select2,v.findViewById(R.id.manage_item2), current,accounts.size());
            	pos++;
            }else if(pos>accounts.size()){
                name2.setVisibility(View.INVISIBLE);
                sum2.setVisibility(View.INVISIBLE);
                select2.setVisibility(View.GONE);
            }else{//pos==accounts.size
                setAccount(pos,name2,sum2,select2,v.findViewById(R.id.manage_item2), current,accounts.size());
                pos++;
            }
            
            
            
            TextView name3 = (TextView)v.findViewById(R.id.name3);
            TextView sum3 = (TextView)v.findViewById(R.id.sum3);
            View select3=v.findViewById(R.id.select3);
            if(accounts.size()>pos){
            	current=accounts.get(pos);
            	setAccount(pos,name3,sum3,select3,v.findViewById(R.id.manage_item3), current,accounts.size());
            }else if(pos>accounts.size()){
                name3.setVisibility(View.INVISIBLE);
                sum3.setVisibility(View.INVISIBLE);
                select3.setVisibility(View.GONE);
            }else{//pos==accounts.size
                setAccount(pos,name3,sum3,select3,v.findViewById(R.id.manage_item2), current,accounts.size());
            }
            // pos advances once per row for the third slot, whichever branch ran.
            pos++;
        }
        
        setDeleteViews();
    }
    
    private void setAccount(int pos,TextView name,TextView sum,View selectImg,View manageView,DiaryCategoryModel current,int size){
        
        DiaryCategoryManagerCenter.getCurrentAccount();
        
        // The add cell is tagged with the string "add", and category cells with their model.
        // onClick tells the two apart by that tag.
        if(pos==size){
            name.setText("添加分类");
            name.setTextColor(0xffb8b8b8);
            name.setTag("add");
            
            sum.setVisibility(View.INVISIBLE);
            selectImg.setVisibility(View.GONE);
        }else{
            
            manageView.setTag(current);
            manageView.findViewById(R.id.delete).setTag(current);
            manageView.findViewById(R.id.modify).setTag(current);
            manageView.findViewById(R.id.delete).setOnClickListener(deleteListener);
            manageView.findViewById(R.id.modify).setOnClickListener(modifyCategoryListener);
            deleteViews.add(manageView);
            
            // Fills the count view with this category's number of diaries.
            DiaryCategoryView.queryDiaryByCategory(current,sum);
            
            StringBuffer buffer=new StringBuffer();
            char[] is = current.name.toCharArray();
            for(int i=0;i<is.length;i++){
                buffer.append(is[i]);
            }
            name.setText(buffer.toString());
            
            
            name.setTag(current);
            
            selectImg.setVisibility(View.GONE);
        }
        
        name.setOnClickListener(this);
    }
    
    /**
     * A null category counts diaries with no category. A SQL failure shows 0 instead of leaving
     * the text unset.
     */
    public static void queryDiaryByCategory(DiaryCategoryModel current,TextView sum){
       QueryBuilder<BaseOrmModel, Integer> queryBuilder = CommDao.queryWhere(DiaryModel.class);
       Long count = null;
	   try {
		   if(current==null){
			   queryBuilder.where().isNull("category");
		   }else{
			   queryBuilder.where().eq("category", current);
		   }
		   count=queryBuilder.countOf();
       } catch (SQLException e) {
          e.printStackTrace();
       }
      	if(count==null){
       		count=0l;
       	}
       	sum.setText(""+count);
    }
    
    public static interface ICategoryListener{
        public void onCategoryChoose(DiaryCategoryModel account);
    }
    ICategoryListener listener;
    public void setOnCategoryChooseListener(ICategoryListener listener){
        this.listener=listener;
    }

    @Override
    public void onClick(View v) {
        
        // A tag that is neither "add" nor a string must be a DiaryCategoryModel, so every cell
        // given this listener needs one of those tags.
        Object obj=v.getTag();
        if(obj==null)return;
        if(obj instanceof String){
            if(obj.equals("add")){
                
                // With no signed-in user, a login dialog is shown with this view as the login
                // listener. Otherwise the add screen opens for result code 100. Both paths need
                // the view's context to be an Activity.
                if(AVUser.getCurrentUser()==null){
                    BaseApplication.applicationContext.popLoginDialog((Activity)getContext(),this);
                }else{
                    Intent intent=new Intent(getContext(),AddCategoryActivity.class);
                    ((Activity)getContext()).startActivityForResult(intent, 100);
                }
            }
        }else{
            DiaryCategoryModel cate=(DiaryCategoryModel)obj;
            
            DiaryCategoryManagerCenter.changeCategory(cate);
            if(listener!=null)listener.onCategoryChoose(cate);

        }
    }
    private MyProgressDialog proDialog=null;
    /**
     * The dialog is created once and reused. loadingDialogText is set in the dialog's onCreate,
     * which runs on the first show, so show must come before setText.
     */
    public void showProgressDialog(String text){
        if(proDialog==null){
            proDialog=new MyProgressDialog(getContext());
            proDialog.setCancelable(true);
        }
        if (!proDialog.isShowing()) {
            proDialog.show();
        }
        proDialog.loadingDialogText.setText(text);
        
    }
    
    public void closeProgressDialog(){
        // Dismissal goes through BaseApplication.runOnUiThread, so this can be called from the
        // delete callback.
        BaseApplication.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if(proDialog!=null&&proDialog.isShowing()){
                    proDialog.dismiss();
                }
            }
        });
    }
    private boolean isRegister=false;
    private BroadcastReceiver netDataReceiver=new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshCategory();
        }
    };

    /**
     * After a login, the view listens for the ON_NET_DATA broadcast and rebuilds the grid on each
     * one. isRegister records this so detaching unregisters only what was registered.
     */
    @Override
    public void onLogin(String provider, int resultCode) {
        IntentFilter filter=new IntentFilter();
        filter.addAction(Constants.ON_NET_DATA);
        getContext().registerReceiver(netDataReceiver, filter);
        isRegister=true;
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	 if(isRegister){
             getContext().unregisterReceiver(netDataReceiver);
             isRegister=false;
         }
    }
}
