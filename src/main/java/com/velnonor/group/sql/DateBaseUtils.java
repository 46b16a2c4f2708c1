/*
 * Keeps a per-login praise record for each dynamic item in a local SQLite table reached through
 * DateBaseHelper. Every method builds its own helper and database handle, does one operation, and
 * closes the handle, so no connection is held between calls. Rows are identified by the pair
 * dynamic_id and login_id. addDynamics asks hasDynamic whether that pair exists to choose between
 * update and insert. querySingleDynamic falls back to the row with the most praises when no login
 * id is given.
 */
package com.velnonor.group.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnonor.group.entity.Dynamic;
import com.velnonor.group.utils.StringUtils;

import java.util.ArrayList;

public class DateBaseUtils {

    public static final String DB_NAME="dynamic_data.db";
    /**
     * Column names, used both as ContentValues keys and for cursor column lookups, so they must
     * match the table that DateBaseHelper creates.
     */
    public static final String DYNAMIC_ID="dynamic_id";
    public static final String IS_PRAISE="is_praise";
    public static final String PRAISE_NUM="praise_num";
    public static final String LOGIN_ID="login_id";

    public static boolean addDynamics(Context context,Dynamic dynamic){
        boolean result = true;
        DateBaseHelper dbh = new DateBaseHelper(context,DB_NAME);
        // Opening the database happens before the try, so a failure here propagates to the caller
        // instead of returning false; only errors during the write turn the result into false.
        SQLiteDatabase sqd = dbh.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();

            values.put(DYNAMIC_ID,dynamic.getDynamicId());
            values.put(PRAISE_NUM,dynamic.getPraiseNum());
            values.put(LOGIN_ID,dynamic.getLogin_id());

            // hasDynamic opens and closes its own handle and looks up the same dynamic_id and
            // login_id pair; a match means update, otherwise a new row is inserted, so one row per
            // pair is kept.
            if(hasDynamic(context, dynamic)){
                values.put(IS_PRAISE,dynamic.getIsPraise());
                sqd.update(DateBaseHelper.APP_TABLE, values, "dynamic_id=? and login_id=?",new String[]{dynamic.getDynamicId(),dynamic.getLogin_id()});
            }else{
                values.put(IS_PRAISE,dynamic.getIsPraise());
                sqd.insert(DateBaseHelper.APP_TABLE, null, values);
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }finally {
            sqd.close();
        }
        return result;
    }

    /**
     * 修改记录
     */
    public static void updateDynamic(Context context,Dynamic dybamic){
        // A null item does nothing. Only rows matching both ids change and login_id is not
        // rewritten; when no row matches, nothing is inserted, unlike addDynamics.
        if(dybamic != null){
            DateBaseHelper dbh = new DateBaseHelper(context,DB_NAME);
            SQLiteDatabase sqd = dbh.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(DYNAMIC_ID,dybamic.getDynamicId());
            values.put(IS_PRAISE,dybamic.getIsPraise());
            values.put(PRAISE_NUM,dybamic.getPraiseNum());
            sqd.update(DateBaseHelper.APP_TABLE, values, "dynamic_id=? and login_id=?",new String[]{dybamic.getDynamicId(),dybamic.getLogin_id()});
            sqd.close();
        }
    }

    /**
     * 删除存储的记录
     */
    public static void removeSingleDynamic(Context context,Dynamic dybamic){
        if(dybamic != null){
            DateBaseHelper dbh = new DateBaseHelper(context,DB_NAME);
            SQLiteDatabase sqd = dbh.getWritableDatabase();
            // Deletes only the row for this login, so records of the same dynamic under other
            // login ids stay.
            sqd.delete(DateBaseHelper.APP_TABLE, "dynamic_id=? and login_id=?", new String[]{dybamic.getDynamicId(), dybamic.getLogin_id()});
            sqd.close();
        }
    }

    /**
     * 通过动态id和登录id判断记录是否存在
     * @param context
     * @param dybamic
     * @return
     */
    private static boolean hasDynamic(Context context,Dynamic dybamic){
        boolean result = false;
        // A null item answers false without opening the database.
        if(dybamic ==null)
            return result;

        DateBaseHelper dbh = new DateBaseHelper(context,DB_NAME);
        SQLiteDatabase sqd = dbh.getReadableDatabase();
        Cursor cursor = sqd.query(DateBaseHelper.APP_TABLE,null, "dynamic_id=? and login_id=?", new String[]{dybamic.getDynamicId(), dybamic.getLogin_id()}, null, null, null);

        if(cursor != null){
            // True as soon as at least one row matches the pair.
            if(cursor.getCount() > 0 && cursor.moveToFirst()){
                result = true;
            }
            cursor.close();
        }
        sqd.close();
        return result;
    }


    /**
     * 通过动态id查询动态
     * @param context
     * @param dybamic
     * @return
     */
    public static Dynamic querySingleDynamic(Context context,Dynamic dybamic){
        DateBaseHelper dbh = new DateBaseHelper(context,DB_NAME);
        SQLiteDatabase sqd = dbh.getReadableDatabase();


        // The result starts as an empty Dynamic, so a lookup with no matching row returns this
        // unfilled object rather than null; null comes back only when the query throws.
        Dynamic dynamics = new Dynamic();
        Cursor cursor = null;
        String sql = "";
        String[] selections;
        // The item itself must be non-null. With an empty login id the row with the highest
        // praise_num across all logins is taken; limit 0,1 means offset 0, one row. Example: rows
        // for d1 with praise_num 3 (login a) and 5 (login b) give the login b row with 5.
        if(StringUtils.isEmpty(dybamic.getLogin_id())){
            sql = "select dynamic_id,is_praise,praise_num,login_id from "+ DateBaseHelper.APP_TABLE +" where dynamic_id=? order by praise_num desc limit 0,1";
            selections = new String[]{dybamic.getDynamicId()};
        }else{
            sql = "select dynamic_id,is_praise,praise_num,login_id from "+ DateBaseHelper.APP_TABLE +" where dynamic_id=? and login_id=?";
            selections = new String[]{dybamic.getDynamicId(),dybamic.getLogin_id()};
        }

        try {
            cursor = sqd.rawQuery(sql, selections);

            if(cursor != null){
                if(cursor.getCount() > 0){
                    cursor.moveToFirst();
                    // Each row overwrites the same object, so if several rows match, the last one
                    // read is returned.
                    while(!cursor.isAfterLast()){
                        String dynamic_id = cursor.getString(cursor.getColumnIndex(DYNAMIC_ID));
                        int is_praise = cursor.getInt(cursor.getColumnIndex(IS_PRAISE));
                        int praise_num = cursor.getInt(cursor.getColumnIndex(PRAISE_NUM));
                        String login_id = cursor.getString(cursor.getColumnIndex(LOGIN_ID));
                        dynamics.setDynamicId(dynamic_id);
                        dynamics.setIsPraise(is_praise);
                        dynamics.setPraiseNum(praise_num);
                        dynamics.setLogin_id(login_id);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            // On any error null is returned; the finally block still closes the cursor and the
            // database.
            dynamics = null;
        }finally {
            if(cursor != null){
                cursor.close();
            }
            sqd.close();
        }

        return dynamics;
    }

    /**
     * 查询所以动态
     * @param context
     * @return
     */
    public static ArrayList<Dynamic> queryAllDynamic(Context context){
        // Stays null when the table is empty, so callers get null rather than an empty list;
        // otherwise it holds every row of every login.
        ArrayList<Dynamic> dynamics = null;
        DateBaseHelper dbh = new DateBaseHelper(context,DB_NAME);
        SQLiteDatabase sqd = dbh.getReadableDatabase();

        Cursor cursor = sqd.query(DateBaseHelper.APP_TABLE, null, null, null, null, null, null);
        if(cursor != null){
            if(cursor.getCount() > 0){
                dynamics =new ArrayList<Dynamic>();
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    String dynamic_id = cursor.getString(cursor.getColumnIndex(DYNAMIC_ID));
                    int is_praise = cursor.getInt(cursor.getColumnIndex(IS_PRAISE));
                    int praise_num = cursor.getInt(cursor.getColumnIndex(PRAISE_NUM));
                    String login_id = cursor.getString(cursor.getColumnIndex(LOGIN_ID));
                    Dynamic dynamic = new Dynamic();
                    dynamic.setDynamicId(dynamic_id);
                    dynamic.setIsPraise(is_praise);;
                    dynamic.setPraiseNum(praise_num);
                    dynamic.setLogin_id(login_id);
                    dynamics.add(dynamic);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        sqd.close();
        return dynamics;
    }


    /**
     * 清空所以存储的动态
     * @param context
     */
    public static void removeAllDynamic(Context context){
        DateBaseHelper dbh = new DateBaseHelper(context,DB_NAME);
        SQLiteDatabase sqd = dbh.getWritableDatabase();
        // A null where clause deletes every row, for all login ids.
        sqd.delete(DateBaseHelper.APP_TABLE,null,null);
        sqd.close();
    }
}
