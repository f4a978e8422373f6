// Stand-in for the ads plugin's ShowAdFilter: a screen implementing it tells whether ads may show over it.
package com.bestgo.adsplugin.ads.activity;

public interface ShowAdFilter {
    boolean a();
}
