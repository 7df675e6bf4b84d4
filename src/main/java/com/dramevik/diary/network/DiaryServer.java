/*
 * Syncs diary entries and categories between the local ORMLite database, through CommDao, and
 * LeanCloud AVObjects. uploadDiaryInBackGround posts uploadDiary to one static HandlerThread.
 * uploadDiary collects rows with hasUpLoaded false and uploads images embedded in their content,
 * rewriting the content with the returned URLs. It then saves all rows in one batch and writes the
 * server objectIds back, and its success, empty and error paths broadcast Constants.ON_NET_DATA.
 * downloadDiary chains two async queries, categories then diaries, and the diary callback depends
 * on the static name map filled by the first.
 */
package com.dramevik.diary.network;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.dramevik.diary.DiaryMainView;
import com.dramevik.diary.category.DiaryCategoryManagerCenter;
import com.dramevik.diary.common.Constants;
import com.dramevik.diary.module.diary.DiaryCategoryModel;
import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.diary.utils.WriteDiaryPicHelper;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.common.UserCenter;
import com.quavatra.base.db.CommDao;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiaryServer {
	/**
	 * A single looper thread, so posted upload passes run one after another and never overlap each
	 * other.
	 */
	private static HandlerThread handlerThread = null;
	private static Handler handler = null;
	static {
		handlerThread = new HandlerThread("bill_upload_thread");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}

	
	/**
	 * Maps category name to parsed category. Each downloadDiary rebuilds it from the category
	 * query, and the diary callback then looks categories up here by name.
	 */
	private static HashMap<String,DiaryCategoryModel> map=new HashMap<String, DiaryCategoryModel>();
	/**
	 * Saves only delete=1 on an object reference built from objectId, and leaves the local row
	 * untouched. A diary never uploaded has no objectId, so the callback gets code 100 at once and
	 * nothing is sent.
	 */
	public static void deleteDiary(final DiaryModel model,final SaveCallback saveCallback){
		if(TextUtils.isEmpty(model.objectId)){
			saveCallback.done(new AVException(100, "日记还未同步到云端"));
			return;
		}
		AVObject avObject=AVObject.createWithoutData(DiaryModel.class.getSimpleName(), model.objectId);
		avObject.put("delete", 1);
		avObject.saveInBackground(saveCallback);
	}
	
	//下载数据
	public static void downloadDiary(final UserCenter.ILeanCloudAsynListener listener){
		 // With no logged-in user the method returns without calling the listener.
		 if(AVUser.getCurrentUser()==null)return;
		 map.clear();
		 AVQuery<AVObject> categoryQuery = new AVQuery<AVObject>(DiaryCategoryModel.class.getSimpleName());
		 categoryQuery.whereEqualTo("user", AVUser.getCurrentUser());
		 categoryQuery.whereEqualTo("delete", 0);
		 categoryQuery.findInBackground(new FindCallback<AVObject>() {
			
			@Override
			public void done(List<AVObject> list, AVException exception) {
				// On a query error the diary query is not run and the listener gets the error code.
				if(exception!=null){
					listener.onDataAsynEnd(exception.getCode());
					return;
				}
				// Every live category is stored locally and indexed by name before the diary query
				// starts, because the diary callback reads map.
				for(int i=0;i<list.size();i++){
					DiaryCategoryModel model=parseCategory(list.get(i));
					DiaryCategoryManagerCenter.modifyAccount(model);
					map.put(model.name, model);
				}
				AVQuery<AVObject> diaryQuery = new AVQuery<AVObject>(DiaryModel.class.getSimpleName());
				diaryQuery.whereEqualTo("user", AVUser.getCurrentUser());
				// include returns each diary's category as a full object, so parseCategory can
				// read its name and delete fields.
				diaryQuery.include("category");
				diaryQuery.whereEqualTo("delete", 0);
				// One download fetches at most 1000 diaries.
				diaryQuery.limit(1000);
				diaryQuery.findInBackground(new FindCallback<AVObject>() {

					@Override
					public void done(List<AVObject> list, AVException exception) {
						if(exception!=null){
							listener.onDataAsynEnd(exception.getCode());
							return;
						}
						if(list!=null&&list.size()>0){
							for(int i=0;i<list.size();i++){
								// A fresh model starts with the constructor defaults, and each
								// server field overwrites them.
								DiaryModel diaryModel=new DiaryModel();
								AVObject avObject=list.get(i);
								diaryModel.time=avObject.getLong("time");
								diaryModel.setSkin(avObject.getInt("skin"));
								diaryModel.setTextSize(avObject.getInt("textSize"));
								diaryModel.setWeather(avObject.getString("weather"));
								diaryModel.setContent(avObject.getString("content"));
								diaryModel.address=avObject.getString("address");
								// Uploads store hasUpLoaded true on the server, so a downloaded
								// row normally reads true and is left out of the next upload pass.
								diaryModel.hasUpLoaded=avObject.getBoolean("hasUpLoaded");
								diaryModel.setTextColor(avObject.getInt("textColor"));
								diaryModel.objectId=avObject.getObjectId();
								diaryModel.setFont(avObject.getInt("font"));
								diaryModel.setCategory(parseCategory(avObject.getAVObject("category")));
								diaryModel.content=avObject.getString("content");
								// A diary whose category has delete other than 0 is skipped and
								// not stored. Otherwise its category is swapped for the map entry
								// of the same name, which is null when that name was not returned
								// by the category query. The objectid condition is the key handed
								// to CommDao.createOrUpdateModel.
								if(diaryModel.getCategory()!=null){
									HashMap<String, Object> conditions=new HashMap<String, Object>();
									conditions.put("objectid", diaryModel.objectId);
									if(diaryModel.getCategory().delete==0){
										// Looked up by name, not objectId, so when two categories
										// share a name the one put last wins.
										diaryModel.setCategory(map.get(diaryModel.getCategory().name));
										CommDao.createOrUpdateModel(diaryModel,conditions);
									}
								}else{
									HashMap<String, Object> conditions=new HashMap<String, Object>();
									conditions.put("objectid", diaryModel.objectId);
									CommDao.createOrUpdateModel(diaryModel,conditions);
								}
							}
						}
						// Called after every successful query, also when it returned no diaries.
						listener.onDataAsynEnd(1);
					}
				});
			}
		});
	}
	
	
	/**
	 * Returns null for a null pointer, which sends a diary without a category down the no-category
	 * branch. color is set only when present; otherwise it keeps whatever DiaryCategoryModel
	 * initialises it to.
	 */
	private static DiaryCategoryModel parseCategory(AVObject avObject){
		if(avObject==null)return null;
		DiaryCategoryModel model=new DiaryCategoryModel();
		model.objectId=avObject.getObjectId();
		if(avObject.has("color"))
		model.color=avObject.getInt("color");
		model.select=avObject.getBoolean("select");
		model.name=avObject.getString("name");
		model.delete=avObject.getInt("delete");
		return model;
	}
	
	/**
	 * Without a user nothing is queued, but ON_NET_DATA is still broadcast.
	 */
	public static void uploadDiaryInBackGround(){
		if(AVUser.getCurrentUser()==null){
			Intent intent=new Intent();
			intent.setAction(Constants.ON_NET_DATA);
			BaseApplication.applicationContext.sendBroadcast(intent);
			return;
		}
		// uploadDiary uses blocking calls (file.save, saveAll, find), so it runs on the upload
		// thread.
		handler.post(() -> {
            uploadDiary();
        });
	}
	
	private static void uploadDiary(){
		if(AVUser.getCurrentUser()==null)return;
		try {
			// Includes soft-deleted rows, whose delete value is sent as it stands.
			List<DiaryModel> uploadList=CommDao.queryWhere(DiaryModel.class).where().eq("hasUpLoaded", false).query();
			// Runs first, so the content copied into the AVObjects below already holds cloud URLs
			// for every image that uploaded.
			uploadDiaryPics(uploadList);
			ArrayList<AVObject> avObjects=new ArrayList<AVObject>();
			for(int i=0;i<uploadList.size();i++){
				AVObject avObject=null;
				DiaryModel model=uploadList.get(i);
				// Only in memory here. It reaches the database only when handleUploadResult runs
				// its success path; after other errors the rows stay false locally and the next
				// pass sends them again.
				model.hasUpLoaded=true;
				// No objectId means a new server object; otherwise the existing object is updated
				// by reference.
				if(TextUtils.isEmpty(model.objectId)){
					avObject=new AVObject(DiaryModel.class.getSimpleName());
				}else{
					avObject=AVObject.createWithoutData(DiaryModel.class.getSimpleName(), model.objectId);
				}
				avObject.put("time", model.time);
				avObject.put("skin", model.getSkin());
				avObject.put("textSize", model.getTextSize());
				avObject.put("weather", model.getWeather());
				avObject.put("delete", model.delete);
				avObject.put("content", model.getContent());
				avObject.put("address", model.address);
				// The local _id is sent as id. After a duplicate-value error, handleUploadResult
				// uses it together with time to find the server copies.
				avObject.put("id", model._id);
				avObject.put("hasUpLoaded", true);
				avObject.put("textColor", model.getTextColor());
				avObject.put("user", AVUser.getCurrentUser());
				avObject.put("font", model.getFont());
				avObject.put("version", 1);
				avObject.put("platform", "android");
				if(model.getCategory()!=null){
					avObject.put("category", AVObject.createWithoutData(DiaryCategoryModel.class.getSimpleName(), model.getCategory().objectId));
				}
				avObjects.add(avObject);
			}
			if(avObjects.size()>0){
				AVException avException=null;
				try {
					// Blocking batch save. avObjects was built index by index from uploadList, so
					// index k in both lists is the same diary.
					AVObject.saveAll(avObjects);
				} catch (AVException e) {
					avException=e;
					e.printStackTrace();
				}
				handleUploadResult(avException, uploadList, avObjects);
			}else{
				Intent intent=new Intent();
				intent.setAction(Constants.ON_NET_DATA);
				BaseApplication.applicationContext.sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.getMessage();
			// The pass ends here too, so listeners stop waiting.
			Intent intent=new Intent();
			intent.setAction(Constants.ON_NET_DATA);
			BaseApplication.applicationContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * On success it copies each objectId back by index and saves each row keyed by _id, now with
	 * hasUpLoaded true. It then broadcasts and refreshes the main view on the UI thread.
	 */
	private static void handleUploadResult(AVException exception,List<DiaryModel> uploadList,ArrayList<AVObject> avObjects){
		if(exception==null){
			for(int k=0;k<uploadList.size();k++){
				uploadList.get(k).objectId=avObjects.get(k).getObjectId();
				HashMap<String, Object> conditions=new HashMap<String, Object>();
				conditions.put("_id", uploadList.get(k)._id);
				CommDao.createOrUpdateModel(uploadList.get(k),conditions);
			}
			Intent intent=new Intent();
			intent.setAction(Constants.ON_NET_DATA);
			BaseApplication.applicationContext.sendBroadcast(intent);
			BaseApplication.runOnUiThread(() -> {
                // When no main view instance exists, no refresh happens.
                if(DiaryMainView._instance!=null){
                    DiaryMainView._instance.refresh();
                }
            });
		}else{
		   // Looks up existing server copies by user, id and time, OR-ed over every row in the
		   // batch. Their objectIds are copied by index only when the result count equals the
		   // batch size, so the result order is taken to match uploadList. The method then calls
		   // itself with a null exception, which runs the success path even when no ids were
		   // copied.
		   if(exception.getCode()==AVException.DUPLICATE_VALUE){
			 ArrayList<AVQuery<AVObject>> array=new ArrayList<AVQuery<AVObject>>();
			 for (int i = 0; i < avObjects.size(); i++) {
				final AVQuery<AVObject> avQuery = new AVQuery<AVObject>("DiaryModel");
				avQuery.whereEqualTo("user", AVUser.getCurrentUser());
				avQuery.whereEqualTo("id", uploadList.get(i)._id);
				avQuery.whereEqualTo("time", uploadList.get(i).time);
                array.add(avQuery);
			 }
		     AVQuery<AVObject> orQuery=AVQuery.or(array);
			 List<AVObject> list=null;
			 try {
				list = orQuery.find();
			 } catch (AVException e1) {
				e1.printStackTrace();
			 }
			 if(list!=null){
				 if(list!=null&&list.size()==uploadList.size()){
						for (int i = 0; i < list.size(); i++) {
							avObjects.get(i).setObjectId(list.get(i).getObjectId());
						}
				 }
			 }
			 handleUploadResult(null, uploadList, avObjects);
		   }else{
			 // Any other error only broadcasts. Rows are not rewritten, so they keep hasUpLoaded
			 // false in the database.
			 Intent intent=new Intent();
			 intent.setAction(Constants.ON_NET_DATA);
			 BaseApplication.applicationContext.sendBroadcast(intent);
		   }
		}
	}
	
	private static void uploadDiaryPics(List<DiaryModel> diarys){
		for(int i=0;i<diarys.size();i++){
			String content=diarys.get(i).content;
			int tmpPosition=0;
			while(content.indexOf("<img src=\"file://",tmpPosition)!=-1){
				int begin=content.indexOf("<img src=\"file://",tmpPosition);
				int end=content.indexOf("\"/>",begin);
				String filePath=content.substring(begin+17, end);
				try {
					AVFile file=AVFile.withAbsoluteLocalPath(filePath.hashCode()+"", filePath);
					file.save();
					String url=file.getUrl();
					// replace rewrites every occurrence of this path, so a second tag with the
					// same path is already converted and is not uploaded again.
					content=content.replace("file://"+filePath, url);
					tmpPosition=content.indexOf("\"/>",tmpPosition)+3;
					File file2=new File(filePath);
					// Moves the uploaded file to PIC_PATH under a name built from the URL's
					// hashCode.
					file2.renameTo(new File(WriteDiaryPicHelper.PIC_PATH+url.hashCode()));
				} catch (Exception e) {
					e.printStackTrace();
					// skip the image that failed so the loop can move on
					tmpPosition=end+3;
				}
			}
			// Saving keyed by _id here keeps the rewritten content even if the batch upload later
			// throws.
			diarys.get(i).content=content;
			HashMap<String, Object> conditions=new HashMap<String, Object>();
			conditions.put("_id", diarys.get(i)._id);
			CommDao.createOrUpdateModel(diarys.get(i),conditions);
		}
	}
	
	//批量删除
	public static void deleteDiarys(List<DiaryModel> deleteArray,final SaveCallback saveCallback){
		// Rows without an objectId are skipped because they have no server copy. The callback runs
		// after one background batch save, which is still called when nothing was added.
		ArrayList<AVObject> avObjects=new ArrayList<AVObject>();
		for(int i=0;i<deleteArray.size();i++){
			if(TextUtils.isEmpty(deleteArray.get(i).objectId))
				continue;
			AVObject avObject=AVObject.createWithoutData(DiaryModel.class.getSimpleName(), deleteArray.get(i).objectId);
			avObject.put("delete", 1);
			avObjects.add(avObject);
		}
		AVObject.saveAllInBackground(avObjects,saveCallback);
	}
}
