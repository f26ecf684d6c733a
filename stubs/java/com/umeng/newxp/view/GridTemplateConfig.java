/*
 * Stand-in for the Umeng exchange SDK's GridTemplateConfig (an ad service, not rebuilt here).
 */
package com.umeng.newxp.view;

public class GridTemplateConfig {

    public int numColumns = 4;
}
