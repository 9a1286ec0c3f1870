/*
 * Keeps one manager, and with it one AppInfoDao, for the process through getInstance, and opens
 * the dao's database while building it. The open runs under the dao's lock. If it throws
 * SQLException, dao.db stays null and the dao's methods try to open it again on first use.
 */
package app.db;

import android.content.Context;
import android.database.SQLException;

@SuppressWarnings("all")
public class DbManager {

    public static DbManager instance;

    public AppInfoDao dao;

    public DbManager(Context context){
        if (dao == null) {
            dao = new AppInfoDao(context);
        }
        synchronized (dao) {
            if (dao.db == null) {
                try {
                    dao.db = dao.helper.getWritableDatabase();
                }catch (SQLException e){
                    e.printStackTrace();
                    if (null != dao.db){
                        dao.db.close();
                        dao.helper.close();
                        dao.db = null;
                    }
                }
            }
        }
    }

    public static DbManager getInstance(Context context){
        // Threads that ask at once on first use share the one manager that the first creates.
        synchronized (DbManager.class) {
           if (instance == null){
               instance = new DbManager(context);
           }
           return instance;
        }
    }

}
