/*
 * Builds one DAO per table on a shared database, each from a DaoConfig made by config(). It
 * registers every entity class with its DAO so that the base session's generic insert, load and
 * delete calls can find it. Each config is also kept in configs, so clear() can empty all entity
 * caches at once.
 */
package ru.pelraro.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * One DAO per table, all on the same database. Entities are cached per session (identity scope
 * Session), so loading a row twice gives the same object.
 */
public class DaoSession extends AbstractDaoSession {
    /**
     * Every config made by config(), in creation order. clear relies on it to reach each DAO's
     * cache.
     */
    private final List<DaoConfig> configs = new ArrayList<DaoConfig>();
    public final PipeStickerCacheEntryDao pipeStickerCacheEntryDao;
    public final RecentStickerDao recentStickerDao;
    public final ScheduledActionDao scheduledActionDao;
    public final SnapHistoryDataDao snapHistoryDataDao;
    public final SnapDataDao snapDataDao;
    public final MessageDataDao messageDataDao;
    public final MessageMetaDao messageMetaDao;
    public final MessageGroupDao messageGroupDao;
    public final PersonDao personDao;
    public final IcqContactDataDao icqContactDataDao;
    public final ChatInfoDao chatInfoDao;

    public DaoSession(SQLiteDatabase db) {
        super(db);
        // Each DAO gets its own fresh config. A new table needs a field, a line here and a
        // registerDao line below, or the session does not know its entity class.
        pipeStickerCacheEntryDao = new PipeStickerCacheEntryDao(config(db, PipeStickerCacheEntryDao.class), this);
        recentStickerDao = new RecentStickerDao(config(db, RecentStickerDao.class), this);
        scheduledActionDao = new ScheduledActionDao(config(db, ScheduledActionDao.class), this);
        snapHistoryDataDao = new SnapHistoryDataDao(config(db, SnapHistoryDataDao.class), this);
        snapDataDao = new SnapDataDao(config(db, SnapDataDao.class), this);
        messageDataDao = new MessageDataDao(config(db, MessageDataDao.class), this);
        messageMetaDao = new MessageMetaDao(config(db, MessageMetaDao.class), this);
        messageGroupDao = new MessageGroupDao(config(db, MessageGroupDao.class), this);
        personDao = new PersonDao(config(db, PersonDao.class), this);
        icqContactDataDao = new IcqContactDataDao(config(db, IcqContactDataDao.class), this);
        chatInfoDao = new ChatInfoDao(config(db, ChatInfoDao.class), this);
        registerDao(PipeStickerCacheEntry.class, pipeStickerCacheEntryDao);
        registerDao(RecentSticker.class, recentStickerDao);
        registerDao(ScheduledAction.class, scheduledActionDao);
        registerDao(SnapHistoryData.class, snapHistoryDataDao);
        registerDao(SnapData.class, snapDataDao);
        registerDao(MessageData.class, messageDataDao);
        registerDao(MessageMeta.class, messageMetaDao);
        registerDao(MessageGroup.class, messageGroupDao);
        registerDao(Person.class, personDao);
        registerDao(IcqContactData.class, icqContactDataDao);
        registerDao(ChatInfo.class, chatInfoDao);
    }

    /** The DAOs extend the raw AbstractDao, so their classes are handed on raw. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private DaoConfig config(SQLiteDatabase db, Class<?> daoClass) {
        DaoConfig config = new DaoConfig(db, (Class) daoClass);
        // Session scope caches entities by key for this session's lifetime. Two sessions on the
        // same database do not share cached objects.
        config.initIdentityScope(IdentityScopeType.Session);
        configs.add(config);
        return config;
    }

    /** Forgets the cached entities, so the next loads read the rows again. */
    public void clear() {
        for (DaoConfig config : configs) {
            // Only the caches are emptied. Entity objects already handed out keep their field
            // values and their DAO reference.
            config.getIdentityScope().clear();
        }
    }
}
