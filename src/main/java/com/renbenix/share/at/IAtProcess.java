/*
 * Callbacks AtManager calls while loading or fetching @-mention contacts.
 */
package com.renbenix.share.at;

public interface IAtProcess {
    public void beforeThread();

    public void finish(AtBean mAtBean);
    
    public void fail();

    public void afterThread();

    public void beforeSave(AtBean mAtBean);
}
