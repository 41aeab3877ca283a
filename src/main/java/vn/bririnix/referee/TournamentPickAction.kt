package vn.bririnix.referee

import vn.bririnix.referee.data.model.TournamentItem

// Click action for a tournament row: passes the row's tournament to onPick.
internal class TournamentPickAction(
    private val onPick: (TournamentItem) -> Unit,
    private val tournament: TournamentItem,
) : () -> Unit {
    /**
     * Each row keeps its own tournament, so a click passes exactly that item.
     */
    override fun invoke() { onPick(tournament) }
}
