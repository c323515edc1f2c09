/*
 * Pairs a track's display name with an integer sound ID.
 */
package com.daldato.cartmanssoundboard

class SoundTrack(var name: String?, var soundId: Int)
