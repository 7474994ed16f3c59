/*
 * onCreate only creates and registers the adapter; nothing touches the Sigmob SDK until the
 * adapter's init runs, which needs the game activity from GTCore.
 */
package com.velvabex.gametools.sigmobadapter;

import com.velvabex.gametools.ad.AdManager;
import com.velvabex.gametools.uitls.Logger;

/**
 * Exists only to register the SigmobAdapter at process start, so that AdManager.init in
 * GTCore.startGame inits it.
 * The data methods are the gametools provider's inert ones.
 */
public class AutoInitProvider extends com.velvabex.gametools.AutoInitProvider {
    @Override
    public boolean onCreate() {
        Logger.d("SigmobAdapter", "init");
        AdManager.registAdapter(new SigmobAdapter());
        return true;
    }
}
