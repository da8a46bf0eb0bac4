package com.apptimize;

/**
* NodeRunnable
*
* This converts a node into a runnable
*/
class NodeRunnable  implements Runnable
{
    final NodeQueue owner;
    final TreeNode node;

    NodeRunnable(NodeQueue owner, TreeNode node)
    {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run()
    {
        node.process();
    }
}
