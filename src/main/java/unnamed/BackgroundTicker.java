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
     * Requests the looped track once unless the player reports playing, setting threadStarted when
     * it does.
     */
    public void run() 
    {
        if(owner.game.game.sound.isPlaying()==false)
                {
                owner.game.game.sound.playLooped((byte) 3,1);
                owner.threadStarted=true;
                
                }
        }
}
