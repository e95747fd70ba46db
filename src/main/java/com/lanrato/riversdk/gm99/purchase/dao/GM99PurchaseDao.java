/*
 * Lazily created, process-wide singleton of PurchaseDao.
 */
package com.lanrato.riversdk.gm99.purchase.dao;

import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;

public class GM99PurchaseDao extends PurchaseDao {

    private static volatile GM99PurchaseDao instance = null;

    private GM99PurchaseDao() {
    }

    public static GM99PurchaseDao getInstance() {
        // Double-checked locking: volatile lets the unlocked check see a fully built instance, and
        // the inner check stops two threads both creating one.
        if (instance == null) {
            synchronized (GM99PurchaseDao.class) {
                if (instance == null) {
                    instance = new GM99PurchaseDao();
                }
            }
        }
        return instance;
    }
}
