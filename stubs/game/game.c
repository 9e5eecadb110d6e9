/* Stand-in for the Cocos2d-x game engine's native library "game": the engine is not part of this project, so this empty library only lets Airfight load it. */
