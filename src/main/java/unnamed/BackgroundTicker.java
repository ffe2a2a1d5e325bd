package unnamed;

class BackgroundTicker
        implements Runnable
{
    private final GameScene owner;
    
    BackgroundTicker(GameScene owner)
    {
        this.owner=owner;
    }
    
    /**
     * Keeps requesting the looped track until the player reports playing, setting threadStarted on
     * each attempt.
     */
    public void run() 
    {
        while(owner.game.game.hud.isPlaying()==false)
                {
                owner.game.game.hud.playLooped((byte) 3,1);
                owner.threadStarted=true;
                
                }
        }
}
