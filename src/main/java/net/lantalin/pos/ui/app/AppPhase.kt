/*
 * Stages the app moves through, from loading to setup, login and ready.
 */
package net.lantalin.pos.ui.app

enum class AppPhase { LOADING, SETUP, LOGIN, READY }
