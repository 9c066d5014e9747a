/*
 * Has no fields or methods; only its fixed serial version lets it be serialized.
 */
package com.hihonor.detectrepair.smartnotify.config;

import java.io.Serializable;

/**
 * 智能提醒的关怀策略，随 InstantMessage 序列化传递
 */
public class CarePolicy implements Serializable {
    private static final long serialVersionUID = 1L;
}
