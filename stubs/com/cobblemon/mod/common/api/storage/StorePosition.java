/*
 * Stand-in for Cobblemon's StorePosition: a slot in a party or a PC.
 */
package com.cobblemon.mod.common.api.storage;

public interface StorePosition {}
