/*
 * Single shared access point to the draftbox SQLite database. It saves and pages through a user's
 * drafts, stores the material rows attached to each draft, and keeps the logged-in user record.
 * getInstance builds the object once, opening the writable database through DraftBoxDbHelper,
 * which creates or migrates the schema on first open. Drafts and materials are linked by
 * material.draftboxid holding a draftbox id. The userinfo row with islogined=1 is the one the
 * login queries read.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.iflytek.mea.vbgvideo.bean.DraftBoxItem;
import com.iflytek.mea.vbgvideo.bean.TemplateTextBean;
import com.iflytek.mea.vbgvideo.bean.User;

import java.util.ArrayList;

public class DraftBoxDao {

    private static final String tag = DraftBoxDao.class.getSimpleName();

    private SQLiteDatabase database;

    private static DraftBoxDao instance;

    public TabListener getListener() {
        return listener;
    }

    public void setListener(TabListener listener) {
        this.listener = listener;
    }

    private TabListener listener;


    /**
     * Lazily creates the single instance on the first call; later calls ignore their context
     * argument.
     */
    public static DraftBoxDao getInstance(Context context) {
        if(instance  == null) {
            instance = new DraftBoxDao(context);
        }
        return  instance;
    }

    /**
     * database is always null on a fresh instance, so this always opens it. getWritableDatabase is
     * the call that runs DraftBoxDbHelper.onCreate or onUpgrade when needed.
     */
    private DraftBoxDao(Context context) {
        DraftBoxDbHelper helper = new DraftBoxDbHelper(context);
        if(database == null || !database.isOpen()){
            database = helper.getWritableDatabase();
        }
    }

    /**
     * Writes every draft field, including the dubbing columns that exist only after the 1004
     * migration. SQLiteDatabase.insert returns -1 on failure, and then the item's id is left
     * untouched. Otherwise the new row id is copied into the item so that later material rows can
     * reference it.
     */
    public synchronized void insertDraftBox(DraftBoxItem item) {
        Log.d(tag, "mCustomizeLlevel insert: " );
        ContentValues values = new ContentValues();
        values.put("userid", item.getUserId());
        values.put("templateId", item.getTemplateId());
        values.put("coverpath", item.getCoverPath());
        values.put("composetime", item.getComposeTime());
        values.put("tags", item.getTags());
        values.put("duration",item.getDuration());
        values.put("title",item.getTilte());
        values.put("price",item.getPrice());
        values.put("isdone",item.getIsDone());
        values.put("tmpath",item.getTmPath());
        values.put("videourl",item.getVideoUrl());
        values.put("cover",item.getCover());

        values.put("mCustomizeLlevel", item.getmCustomizeLlevel());
        Log.d(tag, "mCustomizeLlevel insert: " +item.getmCustomizeLlevel() );
        values.put("dubbingpath",item.getDubbingpath());
        values.put("dubIndex", item.getDubIndex());
        values.put("dubbing", item.getDubbing());
        values.put("max", item.getMax());
        values.put("min", item.getMin());
        Log.d(tag, "mCustomizeLlevel: " +item.getDubbingpath());
        Log.d(tag, "mCustomizeLlevel: " +item.getDubbingpath());
        Log.d(tag, "mCustomizeLlevel: " +item.getDubbingpath());
        Log.d(tag, "mCustomizeLlevel: " +item.getMax());
        Log.d(tag, "mCustomizeLlevel: " +item.getMin());
        long key = database.insert("draftbox", null, values);
        if(key != -1) {
            item.setId(key);
        }
    }

    /**
     * Deleting from draftbox matches the row's own id. Any other table is matched on draftboxid,
     * so deleteById("material", 5) removes every material row of draft 5. The table name goes
     * straight into the statement, so only real table names work. Returns the number of rows
     * removed.
     */
    public int deleteById( String table, long id ){
        if("draftbox".equals(table)){
            return database.delete(table,"id=?",new String[]{String.valueOf(id)});
        } else {
            return  database.delete(table,"draftboxid=?",new String[]{String.valueOf(id)});
        }

    }


    /**
     * Counts by selecting the user's full rows and reading the cursor size. -1 means no cursor was
     * returned; 0 means the user has no drafts.
     */
    public synchronized int countDrafts(String userid) {
        int count = -1;
        String rawSql = "select * from draftbox where userid=? Order by id desc";
        Cursor cursor = database.rawQuery(rawSql,new String[]{String.valueOf(userid)});
        if(null != cursor) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * Stores one material row for bean.getDraftBoxId(). As with drafts, the generated id is copied
     * back only when insert did not return -1.
     */
    public void insertMaterial(TemplateTextBean bean) {
        ContentValues values = new ContentValues();
        values.put("source", bean.getSource());
        values.put("resource", bean.getResource());
        values.put("type", bean.getType());
        values.put("draftboxid",bean.getDraftBoxId());
        long key = database.insert("material", null, values);
        if(key != -1) {
            bean.setId(key);
        }
    }

    /**
     * Rewrites all four columns of the row whose id is bean.getId(). Returns the number of rows
     * changed, which is 0 if that id is absent.
     */
    public int updateMaterial(TemplateTextBean bean) {
        ContentValues values = new ContentValues();
        values.put("source", bean.getSource());
        values.put("resource", bean.getResource());
        values.put("type", bean.getType());
        values.put("draftboxid",bean.getDraftBoxId());
        return database.update("material",values,"id=?",new String[]{String.valueOf(bean.getId())});
    }


    /**
     * Returns the draft's materials newest first. The id is a long, so concatenating it into the
     * SQL yields only a number. With no rows the list is empty; null is returned only when
     * rawQuery gives no cursor.
     */
    public ArrayList<TemplateTextBean> queryMaterials(long draftBoxId) {
        String rawSql = "select * from material where draftboxid="+draftBoxId+" Order by id desc";
        Cursor cursor = database.rawQuery(rawSql,null);

        ArrayList<TemplateTextBean> beans = null;
        if(null != cursor) {
            beans = new ArrayList<TemplateTextBean>();
            // On an empty cursor, moveToFirst leaves the position after the last row, so the loop
            // body never runs.
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                TemplateTextBean bean = new TemplateTextBean();
                bean.setId(cursor.getLong(cursor.getColumnIndex("id")));
                bean.setSource(cursor.getString(cursor.getColumnIndex("source")));
                bean.setResource(cursor.getString(cursor.getColumnIndex("resource")));
                bean.setType(cursor.getString(cursor.getColumnIndex("type")));
                bean.setDraftBoxId(cursor.getLong(cursor.getColumnIndex("draftboxid")));
                beans.add(bean);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return  beans;
    }

    /**
     * Pages through a user's drafts: begin is the row offset and len the page size in LIMIT
     * begin,len, applied to rows ordered by id descending. Paging happens before the reordering
     * below, so finished drafts are moved forward only within the current page.
     */
    public synchronized ArrayList<DraftBoxItem> queryDrafts(int begin, int len,String userid) {
        String rawSql = "select * from draftbox where userid=? Order by id desc limit ?,?";
        Cursor cursor = database.rawQuery(rawSql,new String[]{String.valueOf(userid),String.valueOf(begin),String.valueOf(len)});

        ArrayList<DraftBoxItem> items = null;
        if(null != cursor) {
            items = new ArrayList<DraftBoxItem>();
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                DraftBoxItem item = new DraftBoxItem();
                item.setId(cursor.getLong(cursor.getColumnIndex("id")));
                item.setCoverPath(cursor.getString(cursor.getColumnIndex("coverpath")));
                item.setTmPath(cursor.getString(cursor.getColumnIndex("tmpath")));
                item.setTilte(cursor.getString(cursor.getColumnIndex("title")));
                item.setComposeTime(cursor.getString(cursor.getColumnIndex("composetime")));
                item.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                item.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
                item.setTemplateId(cursor.getString(cursor.getColumnIndex("templateId")));
                item.setPrice(cursor.getString(cursor.getColumnIndex("price")));
                item.setTags(cursor.getString(cursor.getColumnIndex("tags")));
                item.setVideoUrl(cursor.getString(cursor.getColumnIndex("videourl")));
                item.setIsDone(cursor.getInt(cursor.getColumnIndex("isdone")));
                item.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                item.setmCustomizeLlevel(cursor.getInt(cursor.getColumnIndex("mCustomizeLlevel")));
                item.setDubbingpath(cursor.getString(cursor.getColumnIndex("dubbingpath")));
                item.setDubIndex(cursor.getString(cursor.getColumnIndex("dubIndex")));
                item.setDubbing(cursor.getString(cursor.getColumnIndex("dubbing")));
                item.setMax(cursor.getString(cursor.getColumnIndex("max")));
                item.setMin(cursor.getString(cursor.getColumnIndex("min")));

                // Finished drafts (isdone 1) are inserted at the front one by one, which reverses
                // their query order. For example, ids 5 done, 4, 3 done come back as 3, 5, 4.
                if(item.getIsDone() == 1) {
                    items.add(0,item);
                } else {
                    items.add(item);
                }

                cursor.moveToNext();
            }

            cursor.close();
        }
        return  items;
    }

    /**
     * Returns the userid of the first row flagged islogined=1, or null if there is none. There is
     * no ORDER BY, so when several rows are flagged, SQLite decides which comes first.
     */
    public String queryLoginUserId() {
        String rawSql = "select * from userinfo where islogined=1";
        Cursor cursor = database.rawQuery(rawSql,null);
        String userId = null;
        if(null != cursor && cursor.getCount() >= 1) {
            cursor.moveToFirst();
            userId = cursor.getString(cursor.getColumnIndex("userid"));
        }
        if(null != cursor) {
            cursor.close();
        }

        return userId;
    }

    /**
     * Builds a User from that same first logged-in row; returns null when no user is logged in.
     */
    public User queryLoginUser() {
        String rawSql = "select * from userinfo where islogined=1";
        Cursor cursor = database.rawQuery(rawSql,null);
        User userBean = null;
        if(null != cursor && cursor.getCount() >= 1) {
            userBean = new User();
            cursor.moveToFirst();
            userBean.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
            userBean.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
            userBean.setType(cursor.getString(cursor.getColumnIndex("type")));
            userBean.setUserTypeName(cursor.getString(cursor.getColumnIndex("typename")));
            userBean.setUserheadImgUrl(cursor.getString(cursor.getColumnIndex("headimgurl")));
        }
        if(null != cursor) {
            cursor.close();
        }

        return userBean;
    }

    public String queryLoginUserNickName() {
        String rawSql = "select * from userinfo where islogined=1";
        Cursor cursor = database.rawQuery(rawSql,null);
        String nickName = null;
        if(null != cursor && cursor.getCount() >= 1) {
            cursor.moveToFirst();
            nickName = cursor.getString(cursor.getColumnIndex("nickname"));
        }
        if(null != cursor) {
            cursor.close();
        }

        return nickName;
    }

    /**
     * Inserts a new user already flagged as logged in, or re-flags an existing one. The return
     * value means different things: the new row id (or -1) on insert, but the count of updated
     * rows on the update path.
     */
    public long saveUser(User user) {
        long key;
        if(!userExists(user.getUserId())) {
            ContentValues values = new ContentValues();
            values.put("userid",user.getUserId());
            values.put("type",user.getType());
            values.put("islogined",1);
            values.put("nickname",user.getNickName());
            values.put("typename",user.getUserTypeName());
            values.put("headimgurl",user.getUserheadImgUrl());
            key = database.insert("userinfo",null,values);
        } else {
            key = updateLoginState(user,1);
        }
        return key;
    }

    /**
     * Updates only userid, type, islogined and nickname for every row with this userid; typename
     * and headimgurl keep their stored values. Passing state 0 takes the user out of the login
     * queries above.
     */
    public int updateLoginState(User user, int state) {
        ContentValues values = new ContentValues();
        values.put("userid",user.getUserId());
        values.put("type",user.getType());
        values.put("islogined",state);
        values.put("nickname",user.getNickName());
        return database.update("userinfo",values,"userid=?",new String[]{user.getUserId()});
    }

    /**
     * True when at least one userinfo row has this userid.
     */
    public boolean userExists(String userId) {
        boolean isExist  = false;
        String rawSql = "select * from userinfo where userid=?";

        Cursor cursor = database.rawQuery(rawSql,new String[]{String.valueOf(userId)});
        if(null != cursor) {
            isExist = cursor.getCount() >= 1;
            cursor.close();
        }
        return isExist;
    }
}
