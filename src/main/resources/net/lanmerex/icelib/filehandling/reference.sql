INSERT INTO types VALUES ('SolutionType','Solution','net.lanmerex.icelib.main.Solution')
