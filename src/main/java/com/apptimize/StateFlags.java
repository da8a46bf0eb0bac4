package com.apptimize;

/**
* StateFlags
*
* Flags set when the given mode, state and level kinds match their non-default values
*/
class StateFlags
{
    final boolean programmatic;
    final boolean propagating;
    final boolean copying;

    public StateFlags(ModeKind modeKind, StateKind stateKind, LevelKind levelKind)
    {
        this.programmatic = modeKind == ModeKind.PROGRAMMATIC;
        this.propagating = stateKind == StateKind.PROPAGATING;
        this.copying = levelKind == LevelKind.COPYING;
    }

    public static StateFlags defaults()
    {
        return new StateFlags(ModeKind.DEFAULT,StateKind.DEFAULT,LevelKind.DEFAULT);
    }
}
