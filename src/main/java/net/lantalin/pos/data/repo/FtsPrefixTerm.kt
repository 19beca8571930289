/*
 * Appends an asterisk, making the term a full-text prefix match.
 */
package net.lantalin.pos.data.repo

internal val FtsPrefixTerm: (String) -> String = { "$it*" }
