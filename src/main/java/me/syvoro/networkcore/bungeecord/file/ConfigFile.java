/*
 * Declares a class with no fields, constructors or methods.
 */
package me.syvoro.networkcore.bungeecord.file;

public class ConfigFile {
}
