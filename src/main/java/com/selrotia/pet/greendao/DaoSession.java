/*
 * Gives one session its own DAO per table, each built on a clone of the DaoMaster configuration,
 * so entities cached after loading belong to this session only. The constructor must clone and
 * scope every config before building the DAO that uses it. The getters hand out the DAOs, and
 * clear empties the four caches.
 */
package com.selrotia.pet.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * 操作类代码
 */
public class DaoSession extends AbstractDaoSession {
    private final DaoConfig chartletDaoConfig;
    /**
     * 贴图操作
     */
    private final ChartletDao chartletDao;

    private final DaoConfig fontDaoConfig;
    /**
     * 字体操作
     */
    private final FontDao fontDao;
    private final DaoConfig tagDaoConfig;
    private final TagDao tagDao;
    private final DaoConfig chartletDataDaoConfig;
    /**
     * 贴图模块数据存储
     */
    private final ChartletDataDao chartletDataDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up next off the shared config in DaoMaster. If the
        // class was not registered there, get returns null and this line throws
        // NullPointerException.
        chartletDaoConfig = daoConfigMap.get(ChartletDao.class).clone();
        chartletDaoConfig.initIdentityScope(type);

        fontDaoConfig = daoConfigMap.get(FontDao.class).clone();
        fontDaoConfig.initIdentityScope(type);

        tagDaoConfig = daoConfigMap.get(TagDao.class).clone();
        tagDaoConfig.initIdentityScope(type);

        chartletDataDaoConfig = daoConfigMap.get(ChartletDataDao.class).clone();
        chartletDataDaoConfig.initIdentityScope(type);

        chartletDao = new ChartletDao(chartletDaoConfig, this);

        fontDao = new FontDao(fontDaoConfig, this);

        tagDao = new TagDao(tagDaoConfig, this);

        chartletDataDao = new ChartletDataDao(chartletDataDaoConfig, this);

        // Maps each entity class to its DAO, so the session's generic insert, load and delete
        // calls can find the right one.
        registerDao(Chartlet.class, chartletDao);
        registerDao(Font.class, fontDao);
        registerDao(Tag.class, tagDao);
        registerDao(ChartletData.class, chartletDataDao);
    }

    /**
     * Drops the cached entities from all four identity scopes, so later loads build new objects
     * from the rows.
     */
    public void clear() {
        chartletDaoConfig.getIdentityScope().clear();

        fontDaoConfig.getIdentityScope().clear();

        tagDaoConfig.getIdentityScope().clear();

        chartletDataDaoConfig.getIdentityScope().clear();

    }

    public ChartletDao getChartletDao() {
        return chartletDao;
    }

    public FontDao getFontDao() {
        return fontDao;
    }

    public TagDao getTagDao() {
        return tagDao;
    }

    public ChartletDataDao getChartletDataDao() {
        return chartletDataDao;
    }

}
