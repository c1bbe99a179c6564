/*
 * Defines the schema of the draftbox database at version 1004. A fresh install first creates the
 * old draftbox layout plus the material and userinfo tables, then runs the same migration used for
 * upgrades. Both paths therefore end with the wider draftbox table and a records table.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DraftBoxDbHelper extends SQLiteOpenHelper {

    public DraftBoxDbHelper(Context context) {
        super(context, "draftbox", null, 1004);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("DBSQLHepler", "onCreate");
        db.execSQL("CREATE TABLE IF NOT EXISTS draftbox (id integer primary key autoincrement,userid text,templateId text,tags text,coverpath text,tmpath text,duration text,videourl text,composetime text,isdone integer,title text,price text,cover text" +
                ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS material (id integer primary key autoincrement, draftboxid integer,type text, resource text,source text);");
        db.execSQL("CREATE TABLE IF NOT EXISTS userinfo (id integer primary key autoincrement, userid text, type text,islogined integer,nickname text,typename text,headimgurl text);");
        // Calling onUpgrade from version 1 routes new databases through migrateDraftBox. Without
        // it, draftbox would lack the dubbing columns that DraftBoxDao writes.
        onUpgrade(db,1,1004);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("", "onUpgrade: ");
        // Any version below 1004 gets the full migration; there is no step for later versions.
        if ( oldVersion < 1004 ){
            migrateDraftBox(db);
        }
    }

    /**
     * Order matters here. The rename frees the draftbox name for the new table, and the copy keeps
     * the old ids so material.draftboxid links still resolve. The old table is dropped only after
     * the copy. The SELECT supplies the 13 old columns plus 6 nulls to fill the 19 new ones.
     */
    private void migrateDraftBox(SQLiteDatabase db) {
        //为后续重命名做准备
        db.execSQL("ALTER TABLE draftbox rename to renamedraftbox");
        //建立带有配音信息的新表
        db.execSQL("CREATE TABLE IF NOT EXISTS draftbox (id integer primary key autoincrement,userid text,templateId text,tags text,coverpath text,tmpath text,duration text,videourl text,composetime text,isdone integer,title text,price text,cover text,mCustomizeLlevel integer,dubbingpath text,dubIndex text," +
            "dubbing text,max text,min text);");
        //把重命名的新表里面的老数据拷贝过来，由于现在是没有要求配音信息，设置为null
        db.execSQL("insert into draftbox  select id,userid,templateId,tags,coverpath,tmpath,duration,videourl,composetime,isdone,title,price,cover,null,null,null,null,null,null  from renamedraftbox");
        // Creates the records table, with an id and a name column declared varchar(200), as part
        // of the same migration.
        db.execSQL("CREATE TABLE IF NOT EXISTS records(" +
                "id integer primary key autoincrement," +
                "name varchar(200));");
        // 删除旧表
        db.execSQL("drop table if exists renamedraftbox");
    }
}
