package com.renbenix.camera360.effect.model;

/**
 * Picks the effect that the smart ("easy") camera applies for the scene context and light that
 * EasyContextRecognizer reports: C360_Smart_&lt;Context&gt;_&lt;Light&gt;, e.g. C360_Smart_Person_Back.
 * A key that is not installed falls back to C360_None in EffectModel.getEffectByKey.
 */
public final class EffectParamFactory {

    /**
     * Indexed as EasyContextRecognizer.EContext and ELight.
     */
    private static final String[] CONTEXTS = {"Person", "Scenery", "PersonScenery"};
    private static final String[] LIGHTS = {"Normal", "Back", "Night", "Low"};

    private EffectParamFactory() {
    }

    /**
     * Unknown context or light indices count as scenery and normal light.
     */
    public static String getSmartSubParamByContext(int context, int light) {
        String contextName = context >= 0 && context < CONTEXTS.length ? CONTEXTS[context] : CONTEXTS[1];
        String lightName = light >= 0 && light < LIGHTS.length ? LIGHTS[light] : LIGHTS[0];
        return "C360_Smart_" + contextName + "_" + lightName;
    }
}
