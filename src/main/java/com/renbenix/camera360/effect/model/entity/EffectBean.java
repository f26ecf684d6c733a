package com.renbenix.camera360.effect.model.entity;

/**
 * One row of the effect table (and of a pack's index/pack.json "effects" list). The command,
 * texture and parameter fields hold their JSON text as stored; Effect parses them.
 */
public class EffectBean {
    public String key;
    public String type;
    public String name;
    public String description;
    public int version;
    public String requirementStr;
    public String icon;
    public int realRender;
    /**
     * JSON array of pre (live preview) commands, e.g. ["Effect=Skin_Soft"].
     */
    public String preCmdStr;
    /**
     * JSON array of GPU commands; only the first one is rendered.
     */
    public String gpuCmdStr;
    public String cpuCmd;
    /**
     * JSON object {"type":1,"items":[{"index":1,"name":"a.jpg","type":1}]}, or empty.
     */
    public String textureStr;
    public String typeKey;
    public int idxInType;
    public String packKey;
    public int idxInPack;
    public int installation;
    public long installTime;
    public int isNew;
    /**
     * JSON array of parameters, e.g. [{"key":"Opacity","type":"float","min":0,"max":100,
     * "step":1,"value":100,"noEffectValue":0}].
     */
    public String paramStr;
    public String resText2;
}
