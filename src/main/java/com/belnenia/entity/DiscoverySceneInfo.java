package com.belnenia.entity;

/**
 * Holds one scene's id, name and image, with 0 and empty-string defaults.
 */
public class DiscoverySceneInfo {
    public long sceneId = 0;
    public String sceneName = "";
    public String sceneImage = "";
}
